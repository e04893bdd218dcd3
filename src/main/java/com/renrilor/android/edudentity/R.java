package com.renrilor.android.edudentity;

public final class R {
	public static final class id {
		public static final int webViewTermsOfService = 0x7f090346;
		public static final int buttonAcceptTermsOfService = 0x7F090041;
		public static final int buttonRejectTermsOfService =0x7f09004a;
		public static final int loadingLayout = 0x7f0900ff;
		public static final int loadingView = 0x7f090100;
		public static final int webView = 0x7f090341;
		public static final int editEmail = 0x7f09008e;
		public static final int editPassword = 0x7f09008f;
		public static final int buttonLogin = 0x7f090045;
		public static final int buttonForgotPassword = 0x7f090044;
		public static final int newAccountFragmentFrame = 0x7f090113;
		public static final int buttonNewAccount = 0x7f090046;
		public static final int editTextConfirmPassword = 0x7f090092;
		public static final int editTextNewPassword = 0x7f090093;
		public static final int editPasswordResetCode = 0x7f090090;
		public static final int layout1 = 0x7f0900ef;
		public static final int TableLayout1 = 0x7f090008;
		public static final int tableChangePassword = 0x7f0902f3;
		public static final int tableRow1 = 0x7f0902f4;
		public static final int textView1 = 0x7f0902fc;
		public static final int editTextAnswer = 0x7f090091;
		public static final int buttonChangePassword = 0x7f090042;
		public static final int buttonPasswordResetCodeNext = 0x7f090048;
		public static final int spinnerQuestion = 0x7f0902e5;
		public static final int textViewNewPasswordLabel = 0x7f090305;
		public static final int tableRow2 = 0x7f0902f5;
		public static final int textView2 = 0x7f0902fd;
		public static final int progressBar1 = 0x7f09013c;
		public static final int RelativeLayout1 = 0x7f090004;
		public static final int relativeLayout2 = 0x7f0902a3;
		public static final int textViewConfirmPasswordLabel = 0x7f090300;
		public static final int tableRow3 = 0x7f0902f6;
		public static final int textView3 = 0x7f0902fe;
		public static final int textViewDatePublished = 0x7f090301;
		public static final int tableRow4 = 0x7f0902f7;
		public static final int textView4 = 0x7f0902ff;
	}

	public static final class color {
		public static final int white = 0x7F060121;
	}

	public static final class layout {
		public static final int activity_new_account = 0x7F0B0027;
		public static final int fragment_new_account = 0x7f0b0060;
		public static final int fragment_password_reset_code_dialog = 0x7f0b0061;
		public static final int fragment_reset_password_dialog = 0x7f0b0062;
		public static final int fragment_change_password_dialog = 0x7f0b004f;
		public static final int fragment_login_dialog = 0x7f0b005e;
		public static final int fragment_terms_of_service = 0x7f0b0068;
	}

	public static final class string {
		public static final int edudentity_loading_terms_of_service_message = 0x7f0f00c0;
		public static final int edudentity_accepting_terms_of_service_message = 0x7f0f00b4;
		public static final int edudentity_accepted_terms_of_service_message = 0x7f0f00b3;
		public static final int edudentity_failed_to_load_terms_of_service_title = 0x7f0f00be;
		public static final int edudentity_failed_to_accept_terms_of_service_title = 0x7f0f00bd;
		public static final int edudentity_button_reject_terms_of_service = 0x7f0f00b6;
		public static final int edudentity_button_accept_terms_of_service = 0x7f0f00b5;
		public static final int edudentity_terms_of_service_dialog_title = 0x7f0f00d6;
		public static final int edudentity_password_reset_code_instructions = 0x7f0f00cb;
		public static final int edudentity_password_reset_code_field_label = 0x7f0f00ca;
		public static final int edudentity_password_reset_code_next_button_label = 0x7f0f00cc;
		public static final int edudentity_password_reset_failed_message = 0x7f0f00cd;
		public static final int edudentity_resetting_password_message = 0x7f0f00d5;
		public static final int edudentity_reset_password_new_password_label = 0x7f0f00d3;
		public static final int edudentity_reset_password_confirm_password_label = 0x7f0f00d0;
		public static final int edudentity_reset_password_question_label = 0x7f0f00d4;
		public static final int edudentity_reset_password_answer_label = 0x7f0f00ce;
		public static final int edudentity_reset_password_button_label = 0x7f0f00cf;
		public static final int edudentity_reset_password_message = 0x7f0f00d2;
		public static final int edudentity_reset_password_dialog_label = 0x7f0f00d1;
		public static final int edudentity_password_reset_code_dialog_label = 0x7f0f00c9;
		public static final int edudentity_new_password_field_label = 0x7f0f00c7;
		public static final int edudentity_confirm_password_field_label = 0x7f0f00bc;
		public static final int edudentity_new_account_web_loading_text = 0x7f0f00c6;
		public static final int edudentity_new_account_button_label = 0x7f0f00c5;
		public static final int edudentity_login_password_label = 0x7f0f00c4;
		public static final int edudentity_login_email_label = 0x7f0f00c3;
		public static final int edudentity_login_dialog_label = 0x7f0f00c2;
		public static final int edudentity_login_button = 0x7f0f00c1;
		public static final int edudentity_forgot_password_button_label = 0x7f0f00bf;
		public static final int edudentity_change_password_dialog_title = 0x7f0f00b8;
		public static final int edudentity_change_password_failed_message = 0x7f0f00b9;
		public static final int edudentity_changing_password_message = 0x7f0f00bb;
		public static final int edudentity_changed_password_message = 0x7f0f00ba;
		public static final int edudentity_change_password_button_label = 0x7f0f00b7;
		public static final int edudentity_password_mismatch_message = 0x7f0f00c8;
	}
}
