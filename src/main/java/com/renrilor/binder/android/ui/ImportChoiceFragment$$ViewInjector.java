/*
 * Binds the views of an inflated ImportChoiceFragment layout to the fragment's fields and wires
 * their listeners to the fragment's handler methods. inject finds each view by id through the
 * Finder and casts it to the field's declared type. It then attaches click, editor-action or
 * text-change listeners that call back into target. reset nulls the same seven view fields. The
 * fragment calls inject from onCreateView and reset from onDestroyView, so the fields are only
 * usable between those two calls.
 */
package com.renrilor.binder.android.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renrilor.binder.android.R;

public class ImportChoiceFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImportChoiceFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the description string names
    // the field and methods that needed it, for the error message.
    view = finder.findRequiredView(source, R.id.import_choice_contents_layout, "field '_contentsLayout'");
    target._contentsLayout = (RelativeLayout) view;
    // One view feeds three bindings: the _editLmsHost field, an editor-action handler and a
    // text-change handler.
    view = finder.findRequiredView(source, R.id.edit_lms_host, "field '_editLmsHost', method 'onLmsHostGo', and method 'onLmsHostChanged'");
    target._editLmsHost = (EditText) view;
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
          // The KeyEvent argument is dropped; the boolean from onLmsHostGo tells the editor
          // whether the action was consumed.
          return target.onLmsHostGo(p0, p1);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        // Only onTextChanged forwards to the fragment; the other two TextWatcher callbacks are
        // left empty because the fragment binds only text changes.
        @Override
        public void afterTextChanged(Editable p0) {
        }
        @Override
        public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
        }
        @Override
        public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
          target.onLmsHostChanged(p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.button_lms_host_go, "field '_buttonGo' and method 'onLmsHostButtonGo'");
    target._buttonGo = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onLmsHostButtonGo();
        }
      });
    view = finder.findRequiredView(source, R.id.select_lms_layout, "field '_selectLmsLayout'");
    target._selectLmsLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.image_button_my_courses, "field 'myCoursesButton' and method 'onClickMyCourses'");
    target.myCoursesButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickMyCourses();
        }
      });
    view = finder.findRequiredView(source, R.id.import_my_school_layout, "field '_mySchoolLayout'");
    target._mySchoolLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.textview_stored_lms_host, "field '_storedLmsHost'");
    target._storedLmsHost = (TextView) view;
    // The two import buttons have no field, so only click listeners are attached, and reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.button_choose_android_import, "method 'onClickAndroidImport'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickAndroidImport();
        }
      });
    view = finder.findRequiredView(source, R.id.button_import_from_my_school, "method 'onClickImportFromMySchool'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClickImportFromMySchool();
        }
      });
  }

  /**
   * Clears only the view fields; the listeners attached in inject are not removed here.
   */
  public static void reset(ImportChoiceFragment target) {
    target._contentsLayout = null;
    target._editLmsHost = null;
    target._buttonGo = null;
    target._selectLmsLayout = null;
    target.myCoursesButton = null;
    target._mySchoolLayout = null;
    target._storedLmsHost = null;
  }
}
