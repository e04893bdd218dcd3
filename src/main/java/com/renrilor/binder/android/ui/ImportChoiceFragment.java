/*
 * Shows the import choices: importing from the Android device, entering an LMS host to validate,
 * or reusing a stored LMS account. ButterKnife binds the views and handlers in onCreateView and
 * unbinds them in onDestroyView. updateAccountStatus shows either the host-entry layout or the
 * stored-account layout, depending on whether the UserContextStore holds a user context. It runs
 * on each onResume and after the stored account is deleted from the popup menu. A choice leaves
 * this fragment by posting an event on mBus or by opening the host validation dialog.
 */
package com.renrilor.binder.android.ui;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.d2lvalence.idkeyauth.ID2LUserContext;
import com.renrilor.binder.android.R;
import com.renrilor.binder.android.authentication.UserContextStore;
import com.renrilor.binder.android.importing.events.OnChooseAndroidImport;
import com.renrilor.binder.android.importing.events.StoredLmsAccountSelectedEvent;
import com.renrilor.binder.android.ui.dialog.ValidatingLmsHostDialogFragment;

import javax.inject.Inject;

public class ImportChoiceFragment extends BaseFragment
{
    //region Constants

    private final static String TAG = ImportChoiceFragment.class.getName();

    //endregion

    //region Injected

    @Inject
    protected UserContextStore      _userContextStore;

    //endregion

    //region Views

    @InjectView(R.id.import_choice_contents_layout)
    protected RelativeLayout _contentsLayout;

    @InjectView(R.id.select_lms_layout)
    protected RelativeLayout _selectLmsLayout;

    @InjectView(R.id.import_my_school_layout)
    protected RelativeLayout _mySchoolLayout;

    @InjectView(R.id.edit_lms_host)
    protected EditText _editLmsHost;

    @InjectView(R.id.button_lms_host_go)
    protected Button _buttonGo;

    @InjectView(R.id.image_button_my_courses)
    protected ImageButton myCoursesButton;

    private PopupMenu myCoursesMenu;

    @InjectView(R.id.textview_stored_lms_host)
    protected TextView _storedLmsHost;

    //endregion

    //region Lifecycle events

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false, so the container adds the view itself when the fragment is
        // attached.
        View view = inflater.inflate(R.layout.fragment_import_choice, container, false);
        ButterKnife.inject(this, view);

        // Must follow ButterKnife.inject, because _contentsLayout and myCoursesButton are only set
        // by it.
        enableLayoutChangingAnimation(_contentsLayout);
        // The menu is built once per view and kept, so onClickMyCourses only has to show it.
        myCoursesMenu = createMyCoursesMenu(myCoursesButton);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void enableLayoutChangingAnimation(final ViewGroup contentsLayout) {
        // The CHANGING transition type needs Jelly Bean, so older devices skip this step and keep
        // the layout's default transitions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition transition = contentsLayout.getLayoutTransition();
            transition.enableTransitionType(LayoutTransition.CHANGING);
        }
    }


    @Override public void onDestroyView()
    {
        super.onDestroyView();
        // Nulls the bound view fields after the superclass has handled view teardown.
        ButterKnife.reset(this);
    }

    @Override public void onResume()
    {
        // Runs each time the fragment returns to the foreground, so the visible layout matches
        // what the store holds now.
        super.onResume();
        // check our stored login status
        updateAccountStatus();
    }

    //endregion

    //region View events

    @OnClick(R.id.button_choose_android_import)
    public void onClickAndroidImport()
    {
        mBus.post(new OnChooseAndroidImport());
    }

    /**
     * Empty text disables Go; for example, typing "a" enables it, and deleting it disables it
     * again.
     */
    @OnTextChanged(R.id.edit_lms_host)
    public void onLmsHostChanged(final CharSequence text)
    {
        // Enable/disable the Go button
        _buttonGo.setEnabled(!text.toString().isEmpty());
    }

    @OnClick(R.id.button_lms_host_go)
    public void onLmsHostButtonGo()
    {
        launchLmsHostValidation();
    }

    @OnEditorAction(R.id.edit_lms_host)
    public boolean onLmsHostGo(final TextView view, final int actionId)
    {
        // Only the keyboard's Go action launches validation; returning false for other actions
        // leaves them to the editor's default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            launchLmsHostValidation();
            return true;
        }
        return false;
    }

    private void launchLmsHostValidation() {
        String lmsHost = _editLmsHost.getText().toString();
        // Empty input is ignored, so the editor action cannot open the dialog with an empty host
        // even though Go is disabled only for the button.
        if (!lmsHost.isEmpty())
        {
            // Validate the entered lms host
            ValidatingLmsHostDialogFragment
                    .createInstance(lmsHost)
                    .show(getFragmentManager(), ValidatingLmsHostDialogFragment.class.getName());
        }
    }

    //endregion

    //region Methods

    private PopupMenu createMyCoursesMenu(ImageButton button) {
        PopupMenu menu = new PopupMenu(getActivity(), button);
        menu.inflate(R.menu.import_choice_my_courses);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(final MenuItem item) {
                // Only the delete item is handled; returning false for any other item reports it
                // as not consumed.
                if (item.getItemId() == R.id.menu_item_delete_stored_lms) {
                    deleteStoredLms();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return menu;
    }

    private void deleteStoredLms() {
        // Refreshing right after clearing lets the layout follow the store's new state without
        // waiting for the next onResume.
        _userContextStore.clear();
        updateAccountStatus();
    }

    @OnClick(R.id.image_button_my_courses)
    public void onClickMyCourses() {
        myCoursesMenu.show();
    }

    @OnClick(R.id.button_import_from_my_school)
    public void onClickImportFromMySchool()
    {
        mBus.post(new StoredLmsAccountSelectedEvent());
    }

    private void updateAccountStatus()
    {
        // A non-null context means an account is stored; its host name is appended to the prefix
        // string shown in _storedLmsHost.
        ID2LUserContext context = _userContextStore.getUserContext();

        if (context != null)
        {
            // The two layouts are toggled as a pair in each branch, so exactly one of them is
            // visible after this method.
            _selectLmsLayout.setVisibility(View.GONE);
            _mySchoolLayout.setVisibility(View.VISIBLE);
            _storedLmsHost.setText(getString(R.string.import_choice_stored_lms_host_prefix) +
                                   context.getHostName());
        }
        else
        {
            _mySchoolLayout.setVisibility(View.GONE);
            _selectLmsLayout.setVisibility(View.VISIBLE);
        }
    }

    //endregion
}
