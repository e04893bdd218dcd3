/*
 * Tells the user a document has expired, showing its expiry date and size, and offers a delete
 * button. newInstance packs the guid, expiry and size into the argument bundle, and onCreate reads
 * them back. onViewCreated binds the views and fills in the message. A click posts a delete event
 * for the guid on the bus, and onDestroyView unbinds the views.
 */
package com.renrilor.binder.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.event.OnDelete;
import com.renrilor.binder.android.util.StringUtils;
import com.squareup.phrase.Phrase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Fragment to inform the user that they should delete this document
 * because it has expired.
 *
 */
public class DocumentExpiredFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument bundle keys. newInstance writes each one and onCreate reads it, so both sides must
     * use these constants.
     */
    private static final String KEY_GUID = "DocumentExpiredFragment.GUID";
    private static final String KEY_EXPIRY = "DocumentExpiredFragment.EXPIRY";
    private static final String KEY_SIZE = "DocumentExpiredFragment.SIZE";

    public static DocumentExpiredFragment newInstance(final String guid, final long expiry, final long sizeInBytes) {
        Bundle args = new Bundle();
        args.putString(KEY_GUID, guid);
        args.putLong(KEY_EXPIRY, expiry);
        args.putLong(KEY_SIZE, sizeInBytes);
        DocumentExpiredFragment fragment = new DocumentExpiredFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @InjectView(R.id.document_expired_message)
    TextView mTextViewMessage;

    @InjectView(R.id.button_delete)
    Button mButtonDelete;

    private String mGuid;
    private long mExpiry;
    private long mSizeInBytes;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the guid, expiry and size would be unset, so the fragment fails here
        // unless it was built through newInstance or given setArguments.
        if(args == null) {
            throw new IllegalArgumentException("Fragment argument bundle cannot be null!");
        }
        mGuid = args.getString(KEY_GUID);
        mExpiry = args.getLong(KEY_EXPIRY);
        mSizeInBytes = args.getLong(KEY_SIZE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_document_expired, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        // The expiry is treated as seconds and Date takes milliseconds, so 1,700,000,000 seconds
        // becomes 1,700,000,000,000 ms.
        Date date = new Date(TimeUnit.MILLISECONDS.convert(mExpiry, TimeUnit.SECONDS));
        // Phrase rejects a key missing from the pattern or left unfilled, so this string must hold
        // exactly the expiry_date and document_size keys. The date uses the default locale's
        // date-time style.
        mTextViewMessage.setText(Phrase.from(getActivity(), R.string.message_document_expired)
                .put("expiry_date", SimpleDateFormat.getDateTimeInstance().format(date))
                .put("document_size", StringUtils.getHumanReadableByteCount(mSizeInBytes))
                .format());
        mButtonDelete.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views so the fragment keeps no references to a view that is gone.
        ButterKnife.reset(this);
    }

    /**
     * Posts OnDelete on the inherited mBus with a one-element array holding this document's guid,
     * plus the values 0 and 1.
     */
    @Override
    public void onClick(View v) {
        // Delete is the only button, so we don't check
        mBus.post(new OnDelete(new String[] { mGuid }, 0, 1));
    }
}
