/*
 * Shows an introductory carousel of pages, each with a background image and an HTML-formatted
 * title, plus login and start-offline buttons that post events on the bus. Once the view is
 * created, ButterKnife binds the views and an Adapter builds one page per title. Auto-advance runs
 * through mHandler: each message's what is the index of the page to show. Such a message is
 * scheduled CAROUSEL_TIMER ms ahead by onResume and again on every page selection, wrapping from
 * the last page to the first. The bus is injected from the activity's object graph in
 * onActivityCreated.
 */
package com.renrilor.binder.android.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrilor.binder.android.R;
import com.renrilor.binder.android.app.BaseActivity;
import com.renrilor.binder.android.util.ThreadAwareBus;
import com.renrilor.binder.android.widget.LinePageIndicator;
import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;

public class EntryPagerFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds one page's container and message view, bound from the page layout when constructed.
     */
    public static class ViewHolder {
        @InjectView(R.id.page) public ViewGroup page;
        @InjectView(R.id.text_message) public TextView message;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A delayed message can arrive after ButterKnife.reset has nulled mViewPager, and it
            // is then ignored. Otherwise the page at index msg.what is shown with a smooth scroll,
            // and its selection schedules the next advance.
            if (mViewPager != null)
                mViewPager.setCurrentItem(msg.what, true);
        }
    };

    @InjectView(R.id.viewpager) ViewPager mViewPager;
    private PagerAdapter mAdapter;
    @InjectView(R.id.indicator) LinePageIndicator mPageIndicator;

    @InjectView(R.id.button_login) View mButtonLogin;
    @InjectView(R.id.button_start_now) View mButtonStart;

    private LayoutInflater mInflater;

    /**
     * One background per page, read with the same index as the titles, so it needs at least as
     * many entries as there are titles.
     */
    private static final int[] IMAGES = new int[]{
            R.drawable.image_1,
            R.drawable.image_2,
            R.drawable.image_3
    };
    /**
     * Delay in milliseconds before advancing to the next page.
     */
    private static final int CAROUSEL_TIMER = 3000;

    /**
     * Set only in onActivityCreated, so it is null before that callback has run.
     */
    @Inject ThreadAwareBus mBus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_entry_pager, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        String[] titles = getResources().getStringArray(R.array.entry_pager_titles);
        // Messages are passed as null because the adapter reads only the titles and images; the
        // title count sets the page count.
        mAdapter = new Adapter(titles, null, IMAGES);
        mViewPager.setAdapter(mAdapter);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Stop all messages
                int pageSize = mAdapter.getCount();
                for (int i = 0; i < pageSize; i++) {
                    mHandler.removeMessages(i, null);
                }

                // Next page will start after CAROUSEL_TIMER milliseconds
                if (position < mAdapter.getCount() - 1) {
                    mHandler.sendEmptyMessageDelayed(position + 1, CAROUSEL_TIMER);
                } else {
                    mHandler.sendEmptyMessageDelayed(0, CAROUSEL_TIMER);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        mButtonLogin.setOnClickListener(this);
        mButtonStart.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound views become null here, which is why the handler checks mViewPager.
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).getObjectGraph().inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example with three pages: resuming on page 0 schedules page 1, and resuming on page 2
        // wraps to page 0.
        int next = mViewPager.getCurrentItem();
        if (next == mAdapter.getCount() - 1)
            next = 0;
        else
            next++;
        mHandler.sendEmptyMessageDelayed(next, CAROUSEL_TIMER);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:
                mBus.post(new OnShowLogin());
                break;
            case R.id.button_start_now:
                Bundle bundle = new Bundle();
                // Start-now logs a LOGIN analytics event with mode offline before posting
                // OnStartOffline, while login only posts OnShowLogin.
                bundle.putString("mode", "offline");
                FirebaseAnalytics.getInstance(getContext()).logEvent("LOGIN", bundle);

                mBus.post(new OnStartOffline());
                break;
        }
    }

    public class Adapter extends PagerAdapter {
        private String[] mTitles;
        private String[] mMessages;
        private int mImages[];

        public Adapter(String[] titles, String[] messages, int[] images) {
            mTitles = titles;
            mMessages = messages;
            mImages = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Uses the inflater saved in onCreateView, so pages can only be built after that
            // callback.
            View view = mInflater.inflate(R.layout.viewgroup_entry_page, container, false);
            ViewHolder holder = new ViewHolder(view);
            holder.page.setBackgroundResource(mImages[position]);
            // Titles may contain HTML markup, which Html.fromHtml turns into styled text.
            holder.message.setText(Html.fromHtml(mTitles[position]));
            // The inflated view itself is returned as the page key, which isViewFromObject matches
            // by identity.
            mViewPager.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup viewPager, int position, Object view) {
            viewPager.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Empty event types posted on the bus to ask the host to show login or to start offline; they
     * carry no data.
     */
    public static class OnShowLogin {}
    public static class OnStartOffline {}
    public static class OnCreateAccount {}
}
