/*
 * Maps a fixed set of text identifiers to display strings, using the current language's stored
 * labels first and the strings bundled with the app second. Each LocalizationKey pairs a label key
 * with an Android string resource id. The label key is compared exactly against the keys of the
 * current Language's labels, and the resource id is the fallback. Keys holds the constants callers
 * pass in. Localize(LocalizationKey) walks the labels of DatabaseManager's current language and,
 * when it finds no non-empty value, reads the resource through AppDataRoom's application context.
 * GetMediaMenuItemTitle routes media menu choices through that same lookup, while Localize(String)
 * searches labels by raw key and never falls back to resources.
 */
package com.valnotix.adr.util;

import com.valnotix.adr.AppDataRoom;
import com.valnotix.adr.R;
import com.valnotix.adr.db.DatabaseManager;
import com.valnotix.adr.db.models.Label;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.util.enums.MediaMenuItems;

/**
 * Localize strings
 *
 */
public class Localizer {

    /**
     * Holds the text used to find a stored label and the bundled resource id used when that label
     * is missing or empty. Matching uses String.equals, so it is exact and case-sensitive: Key
     * must equal the stored label key character for character. Two constants that share the same
     * Key text always resolve to the same stored label, even when their fallbacks differ.
     */
    public static class LocalizationKey {
        /**
         * Compared with Label.getKey() of each label in the current language, where spaces and
         * letter case both count. It is not unique across Keys. For example, "Log Out button"
         * serves both LogOutButton and LOGOUT_BUTTON.
         */
        public String Key;
        /**
         * Android string resource id. Localize(LocalizationKey) passes it to Resources.getString,
         * unboxing it to an int, only after the label search has left the result empty.
         */
        public Integer Resource;

        /**
         * Stores both values as given, with no checks. The fields stay public and assignable, so
         * any change made through a constant in Keys affects every later lookup of that constant.
         */
        public LocalizationKey(String strValue, Integer intValue) {
            this.Key = strValue;
            this.Resource = intValue;
        }
    }

    /**
     * Catalogue of keys to pass to Localize(LocalizationKey). Each constant is built once, when
     * Keys is first loaded, and takes its id from the generated R.string class. A constant's Java
     * name, its Key text and its resource name often differ in spelling and case, and only the Key
     * text decides which stored label is used. When adding a constant, copy the Key text exactly
     * as the label key is stored, and point Resource at a string that exists in the bundled
     * resources.
     */
    public static class Keys {
        /**
         * Email templates and the default subject. A non-empty stored label under "Email template
         * html" replaces the bundled EmailTemplateHTML text as a whole, with no merging.
         */
        public static final LocalizationKey EmailTemplateHTML = new LocalizationKey("Email template html", R.string.EmailTemplateHTML);
        public static final LocalizationKey EmailTemplatePlainText = new LocalizationKey("Email template plaintext", R.string.EmailTemplatePlainText);
        public static final LocalizationKey EmailDefaultSubject = new LocalizationKey("Email default subject", R.string.EmailDefaultSubject);
        /**
         * General dialog buttons. Delete's Key is the single word "Delete", and
         * GetMediaMenuItemTitle uses this constant for the Delete media menu item.
         */
        public static final LocalizationKey OkButton = new LocalizationKey("Ok button", R.string.OkButton);
        public static final LocalizationKey Delete = new LocalizationKey("Delete", R.string.Delete);
        public static final LocalizationKey ClearButton = new LocalizationKey("Clear button", R.string.ClearButton);
        public static final LocalizationKey CancelButton = new LocalizationKey("Cancel button", R.string.CancelButton);
        /**
         * Screen titles. Each one is looked up independently, so a language that lacks one of
         * these labels still shows the bundled text for that title alone.
         */
        public static final LocalizationKey MainMenuTitle = new LocalizationKey("Main Menu title", R.string.MainMenuTitle);
        public static final LocalizationKey AgendasTitle = new LocalizationKey("Agendas title", R.string.AgendasTitle);
        public static final LocalizationKey FollowUpTitle = new LocalizationKey("Follow Up title", R.string.FollowUpTitle);
        public static final LocalizationKey SettingsTitle = new LocalizationKey("Settings title", R.string.SettingsTitle);
        public static final LocalizationKey SearchResultsTitle = new LocalizationKey("Search Results title", R.string.SearchResultsTitle);
        public static final LocalizationKey LibraryTitle = new LocalizationKey("Library title", R.string.LibraryTitle);
        public static final LocalizationKey WhatsNewTitle = new LocalizationKey("WhatsNew title", R.string.WhatsNewTitle);
        public static final LocalizationKey EmptyCategoryPlaceholderHtml = new LocalizationKey("Empty Category Placeholder html", R.string.EmptyCategoryPlaceholderHtml);
        /**
         * Media action buttons. AddToFollowupButton, AddToAgendaButton and OpenInButton are also
         * the captions GetMediaMenuItemTitle returns for the matching menu items.
         */
        public static final LocalizationKey SlideshowButton = new LocalizationKey("Slideshow button", R.string.SlideshowButton);
        public static final LocalizationKey AddToFollowupButton = new LocalizationKey("Add To Followup button", R.string.AddToFollowupButton);
        public static final LocalizationKey AddToAgendaButton = new LocalizationKey("Add To Agenda button", R.string.AddToAgendaButton);
        public static final LocalizationKey RemoveFromFollowupButton = new LocalizationKey("Remove From Followup button", R.string.RemoveFromFollowupButton);
        public static final LocalizationKey UseAsTemplateButton = new LocalizationKey("Use As Template button", R.string.UseAsTemplateButton);
        public static final LocalizationKey OpenInBrowserButton = new LocalizationKey("Open In Browser Button", R.string.OpenInBrowserButton);
        public static final LocalizationKey PrintButton = new LocalizationKey("Print button", R.string.PrintButton);
        public static final LocalizationKey OpenInButton = new LocalizationKey("Open In button", R.string.OpenInButton);
        /**
         * Login, demo and password-reset controls and their input placeholders.
         */
        public static final LocalizationKey LoginButton = new LocalizationKey("Login button", R.string.LoginButton);
        public static final LocalizationKey DemoButton = new LocalizationKey("Demo button", R.string.DemoButton);
        public static final LocalizationKey ForgotPasswordButton = new LocalizationKey("Forgot Password button", R.string.ForgotPasswordButton);
        public static final LocalizationKey DismissForgotPasswordButton = new LocalizationKey("Dismiss Forgot Password button", R.string.DismissForgotPasswordButton);
        public static final LocalizationKey ResetPasswordButton = new LocalizationKey("Reset Password button", R.string.ResetPasswordButton);
        public static final LocalizationKey EmailPlaceholder = new LocalizationKey("Email placeholder", R.string.EmailPlaceholder);
        public static final LocalizationKey PasswordPlaceholder = new LocalizationKey("Password placeholder", R.string.PasswordPlaceholder);
        /**
         * Progress and result messages for sign-in, demo and password reset.
         */
        public static final LocalizationKey AuthenticatingAlert = new LocalizationKey("Authenticating alert", R.string.AuthenticatingAlert);
        public static final LocalizationKey AuthenticateFailedAlert = new LocalizationKey("Authenticate Failed alert", R.string.AuthenticateFailedAlert);
        public static final LocalizationKey AuthenticateErrorAlert = new LocalizationKey("Authenticate Error alert", R.string.AuthenticateErrorAlert);
        public static final LocalizationKey DemoAlert = new LocalizationKey("Demo alert", R.string.DemoAlert);
        public static final LocalizationKey DemoFailedAlert = new LocalizationKey("Demo Failed alert", R.string.DemoFailedAlert);
        public static final LocalizationKey ResettingPasswordAlert = new LocalizationKey("Resetting Password alert", R.string.ResettingPasswordAlert);
        public static final LocalizationKey ResetPasswordSuccessAlert = new LocalizationKey("Reset Password Success alert", R.string.ResetPasswordSuccessAlert);
        public static final LocalizationKey ResetPasswordFailAlert = new LocalizationKey("Reset Password Fail alert", R.string.ResetPasswordFailAlert);
        public static final LocalizationKey AccountChooserTitle = new LocalizationKey("Account Chooser title", R.string.AccountChooserTitle);
        /**
         * Title and body of the payment-required alert, kept as two keys so each can be localized
         * separately.
         */
        public static final LocalizationKey PaymentRequiredAlertTitle = new LocalizationKey("Payment Required alert title", R.string.PaymentRequiredAlertTitle);
        public static final LocalizationKey PaymentRequiredAlertText = new LocalizationKey("Payment Required alert text", R.string.PaymentRequiredAlertText);
        /**
         * Agenda creation and placeholder texts. The "html" keys hold markup-bearing strings
         * rather than plain text.
         */
        public static final LocalizationKey AgendaAddTitle = new LocalizationKey("Agenda Add title", R.string.AgendaAddTitle);
        public static final LocalizationKey AgendaNamePlaceholder = new LocalizationKey("Agenda Name placeholder", R.string.AgendaNamePlaceholder);
        public static final LocalizationKey AgendaListPlaceholderHtml = new LocalizationKey("Agenda List Placeholder html", R.string.AgendaListPlaceholderHtml);
        public static final LocalizationKey SharedAgendaListPlaceholderHtml = new LocalizationKey("Shared Agenda List Placeholder html", R.string.SharedAgendaListPlaceholderHtml);
        public static final LocalizationKey AgendaContentPlaceholderHtml = new LocalizationKey("Agenda Content Placeholder html", R.string.AgendaContentPlaceholderHtml);
        public static final LocalizationKey NewAgendaTitle = new LocalizationKey("New Agenda title", R.string.NewAgendaTitle);
        /**
         * Followup texts. FollowupMaterialsLabel's Key, "Followup Materials label", is also used
         * by FOLLOWUP_MATERIALS_TITLE, so one stored label sets both.
         */
        public static final LocalizationKey FollowupLabel = new LocalizationKey("Followup label", R.string.FollowupLabel);
        public static final LocalizationKey FollowupMaterialsLabel = new LocalizationKey("Followup Materials label", R.string.FollowupMaterialsLabel);
        public static final LocalizationKey SendFollowupButton = new LocalizationKey("Send Followup button", R.string.SendFollowupButton);
        /**
         * Caption GetMediaMenuItemTitle returns for the Send media menu item.
         */
        public static final LocalizationKey SendButton = new LocalizationKey("Send button", R.string.SendButton);
        public static final LocalizationKey FollowupPlaceholderHtml = new LocalizationKey("Followup Placeholder html", R.string.FollowupPlaceholderHtml);
        /**
         * Settings screen labels and buttons for groups, updates and downloads.
         */
        public static final LocalizationKey SettingsLabel = new LocalizationKey("Settings label", R.string.SettingsLabel);
        public static final LocalizationKey UpdatesLabel = new LocalizationKey("Updates label", R.string.UpdatesLabel);
        public static final LocalizationKey CurrentGroupLabel = new LocalizationKey("Current Group label", R.string.CurrentGroupLabel);
        public static final LocalizationKey UpdateCheckButton = new LocalizationKey("Update Check button", R.string.UpdateCheckButton);
        public static final LocalizationKey ChangeGroupButton = new LocalizationKey("Change Group button", R.string.ChangeGroupButton);
        public static final LocalizationKey DownloadButton = new LocalizationKey("Download button", R.string.DownloadButton);
        public static final LocalizationKey UpdateAppButton = new LocalizationKey("Update App button", R.string.UpdateAppButton);
        /**
         * Logout confirmation text. The logout button itself is the next constant.
         */
        public static final LocalizationKey LogOutAlert = new LocalizationKey("Log Out alert", R.string.LogOutAlert);
        /**
         * Shares Key "Log Out button" with LOGOUT_BUTTON, so a stored label under that key is
         * returned for both. Only their bundled fallbacks, LogOutButton and LOG_OUT_BUTTON,
         * differ.
         */
        public static final LocalizationKey LogOutButton = new LocalizationKey("Log Out button", R.string.LogOutButton);
        /**
         * Update status lines, one key per state.
         */
        public static final LocalizationKey CheckingStatus = new LocalizationKey("Checking status", R.string.CheckingStatus);
        public static final LocalizationKey DownloadingStatus = new LocalizationKey("Downloading status", R.string.DownloadingStatus);
        public static final LocalizationKey UpdatesStatus = new LocalizationKey("Updates status", R.string.UpdatesStatus);
        public static final LocalizationKey UpdateAppStatus = new LocalizationKey("Update App status", R.string.UpdateAppStatus);
        public static final LocalizationKey NoUpdatesStatus = new LocalizationKey("No Updates status", R.string.NoUpdatesStatus);
        /**
         * Alert shown about pending file downloads: title and body as separate keys.
         */
        public static final LocalizationKey FilesToDownloadAlertTitle = new LocalizationKey("Files To Download alert title", R.string.FilesToDownloadAlertTitle);
        public static final LocalizationKey FilesToDownloadAlertText = new LocalizationKey("Files To Download alert text", R.string.FilesToDownloadAlertText);
        public static final LocalizationKey UpdateAppAlertText = new LocalizationKey("Update App alert text", R.string.UpdateAppAlertText);
        public static final LocalizationKey CurrentAccountLabel = new LocalizationKey("Current Account label", R.string.CurrentAccountLabel);
        public static final LocalizationKey ChangeAccountButton = new LocalizationKey("Change Account button", R.string.ChangeAccountButton);
        public static final LocalizationKey AutomaticallyCheckForUpdatesSwitchLabel = new LocalizationKey("Automatically Check for Updates switch label", R.string.AutomaticallyCheckForUpdatesSwitchLabel);
        public static final LocalizationKey DownloadProgressLabel = new LocalizationKey("Download Progress label", R.string.DownloadProgressLabel);
        /**
         * Titles for each media type. OtherTitle covers the type that has no specific title.
         */
        public static final LocalizationKey VideoTitle = new LocalizationKey("Video title", R.string.VideoTitle);
        public static final LocalizationKey WordTitle = new LocalizationKey("Word title", R.string.WordTitle);
        public static final LocalizationKey PowerpointTitle = new LocalizationKey("Powerpoint title", R.string.PowerpointTitle);
        public static final LocalizationKey ImageTitle = new LocalizationKey("Image title", R.string.ImageTitle);
        public static final LocalizationKey PDFTitle = new LocalizationKey("PDF title", R.string.PDFTitle);
        public static final LocalizationKey TextTitle = new LocalizationKey("Text title", R.string.TextTitle);
        public static final LocalizationKey WebBundleTitle = new LocalizationKey("Web Bundle title", R.string.WebBundleTitle);
        public static final LocalizationKey WebBookmarkTitle = new LocalizationKey("Web Bookmark title", R.string.WebBookmarkTitle);
        public static final LocalizationKey OtherTitle = new LocalizationKey("Other title", R.string.OtherTitle);
        /**
         * What's-new placeholder markup and its clear button.
         */
        public static final LocalizationKey EmptyWhatsNewPlaceholderHtml = new LocalizationKey("Empty WhatsNew Placeholder html", R.string.EmptyWhatsNewPlaceholderHtml);
        public static final LocalizationKey ClearNewButton = new LocalizationKey("Clear New button", R.string.ClearNewButton);
        /**
         * Screensaver texts.
         */
        public static final LocalizationKey NoScreensaverPicked = new LocalizationKey("No Screensaver picked", R.string.NoScreensaverPicked);
        public static final LocalizationKey ScreensaverButton = new LocalizationKey("Screensaver button", R.string.ScreensaverButton);
        public static final LocalizationKey ScreenSaverLabel = new LocalizationKey("Screen Saver label", R.string.ScreenSaverLabel);
        /**
         * SalesForce connection, login and lead-creation texts. All their Key texts begin with
         * "SalesForce" in that exact case.
         */
        public static final LocalizationKey SalesForceLabel = new LocalizationKey("SalesForce label", R.string.SalesForceLabel);
        public static final LocalizationKey SalesForceEnabledState = new LocalizationKey("SalesForce enabled state", R.string.SalesForceEnabledState);
        public static final LocalizationKey SalesForceDisabledState = new LocalizationKey("SalesForce disabled state", R.string.SalesForceDisabledState);
        public static final LocalizationKey SalesForceLoginButton = new LocalizationKey("SalesForce login button", R.string.SalesForceLoginButton);
        public static final LocalizationKey SalesForceLogoutButton = new LocalizationKey("SalesForce logout button", R.string.SalesForceLogoutButton);
        public static final LocalizationKey SalesForceConfirmLogoutPrompt = new LocalizationKey("SalesForce confirm logout prompt", R.string.SalesForceConfirmLogoutPrompt);
        public static final LocalizationKey SalesForceCreateLeadTitle = new LocalizationKey("SalesForce Create Lead title", R.string.SalesForceCreateLeadTitle);
        public static final LocalizationKey SalesForceFirstNameLabel = new LocalizationKey("SalesForce First Name label", R.string.SalesForceFirstNameLabel);
        public static final LocalizationKey SalesForceLastNameLabel = new LocalizationKey("SalesForce Last Name label", R.string.SalesForceLastNameLabel);
        public static final LocalizationKey SalesForceCompanyLabel = new LocalizationKey("SalesForce Company label", R.string.SalesForceCompanyLabel);
        public static final LocalizationKey SalesForceEmailLabel = new LocalizationKey("SalesForce Email label", R.string.SalesForceEmailLabel);
        public static final LocalizationKey SalesForcePhoneLabel = new LocalizationKey("SalesForce Phone label", R.string.SalesForcePhoneLabel);
        public static final LocalizationKey SalesForceRequiredPlaceholder = new LocalizationKey("SalesForce Required placeholder", R.string.SalesForceRequiredPlaceholder);
        public static final LocalizationKey SalesForceCreateLeadAndSendButton = new LocalizationKey("SalesForce Create Lead and Send button", R.string.SalesForceCreateLeadAndSendButton);
        public static final LocalizationKey SalesForceSendFollowupAnywayButton = new LocalizationKey("SalesForce Send Followup Anyway button", R.string.SalesForceSendFollowupAnywayButton);
        public static final LocalizationKey SalesForceCreateLeadFailedMessage = new LocalizationKey("SalesForce Create Lead Failed message", R.string.SalesForceCreateLeadFailedMessage);
        public static final LocalizationKey SalesForceCreatingModalMessage = new LocalizationKey("SalesForce Creating modal message", R.string.SalesForceCreatingModalMessage);
        public static final LocalizationKey SalesForceLeadNoteTitle = new LocalizationKey("SalesForce lead note title", R.string.SalesForceLeadNoteTitle);
        public static final LocalizationKey SalesForceVerifyingModalMessage = new LocalizationKey("SalesForce Verifying modal message", R.string.SalesForceVerifyingModalMessage);
        public static final LocalizationKey SalesForceConnectionFailureMessage = new LocalizationKey("SalesForce connection failure message", R.string.SalesForceConnectionFailureMessage);
        /**
         * From here on, several Key texts are written like identifiers, such as
         * "ContentGroupsTitle" and "StorageExternal", rather than as spaced phrases. The lookup
         * treats them the same way, as exact strings.
         */
        public static final LocalizationKey ContentGroupsTitle = new LocalizationKey("ContentGroupsTitle", R.string.ContentGroupsTitle);
        public static final LocalizationKey StorageExternal = new LocalizationKey("StorageExternal", R.string.storage_external);
        public static final LocalizationKey StorageInternal = new LocalizationKey("StorageInternal", R.string.storage_internal);
        public static final LocalizationKey AddAllToFollowUp = new LocalizationKey("AddAllToFollowUp", R.string.AddAllToFollowUp);
        public static final LocalizationKey AddAllToAgenda = new LocalizationKey("AddAllToAgenda", R.string.AddAllToAgenda);
        /**
         * Group-switch dialog texts. Their resource names use "fastgroupswitcher" while the Key
         * texts use "FASTGROUPSWITCH".
         */
        public static final LocalizationKey FASTGROUPSWITCH_DIALOG_TITLE = new LocalizationKey("FASTGROUPSWITCH_DIALOG_TITLE", R.string.fastgroupswitcher_dialog_title );
        public static final LocalizationKey FASTGROUPSWITCH_DIALOG_CANCEL = new LocalizationKey("FASTGROUPSWITCH_DIALOG_CANCEL", R.string.fastgroupswitcher_dialog_cancel );
        public static final LocalizationKey NONETWORK_DIALOG_TITLE = new LocalizationKey("NONETWORK_DIALOG_TITLE", R.string.nonetwork_dialog_title );
        /**
         * The Key text ends in "_Text" in mixed case. Because matching is case-sensitive, only a
         * label stored under exactly "NONETWORK_DIALOG_Text" is used; otherwise the bundled
         * nonetwork_dialog_text is shown.
         */
        public static final LocalizationKey NONETWORK_DIALOG_TEXT = new LocalizationKey("NONETWORK_DIALOG_Text", R.string.nonetwork_dialog_text );
        public static final LocalizationKey NONETWORK_DIALOG_OK = new LocalizationKey("NONETWORK_DIALOG_OK", R.string.nonetwork_dialog_ok );
        /**
         * SHARE_AGENDA's Key is "Share button", not its constant name. SHARE_AGENDA_BUTTON further
         * down uses a different key, "Share agenda button", so the two are localized separately.
         */
        public static final LocalizationKey SHARE_AGENDA = new LocalizationKey("Share button", R.string.SHARE_AGENDA);
        public static final LocalizationKey SHARE_AGENDA_PROMPT_TITLE = new LocalizationKey("SHARE_AGENDA_PROMPT_TITLE", R.string.SHARE_AGENDA_PROMPT_TITLE);
        public static final LocalizationKey SHARE_AGENDA_PROMPT_BUTTON = new LocalizationKey("SHARE_AGENDA_PROMPT_BUTTON", R.string.SHARE_AGENDA_PROMPT_BUTTON);
        public static final LocalizationKey SHARE_AGENDA_SUCCESS = new LocalizationKey("SHARE_AGENDA_SUCCESS", R.string.SHARE_AGENDA_SUCCESS);
        public static final LocalizationKey SHARE_AGENDA_FAIL = new LocalizationKey("SHARE_AGENDA_FAIL", R.string.SHARE_AGENDA_FAIL);
        /**
         * Miscellaneous buttons and labels. Most Key texts here are spaced phrases, while the
         * resource names are upper-case identifiers.
         */
        public static final LocalizationKey MAP_TITLE = new LocalizationKey("Map Title", R.string.MAP_TITLE);
        public static final LocalizationKey DONE_BUTTON = new LocalizationKey("Done button", R.string.DONE_BUTTON);
        /**
         * AGREE_BUTTON has its own Key, "Agree Button", but falls back to R.string.DONE_BUTTON.
         * Without a stored "Agree Button" label, it therefore shows the same text as DONE_BUTTON.
         */
        public static final LocalizationKey AGREE_BUTTON = new LocalizationKey("Agree Button", R.string.DONE_BUTTON);
        public static final LocalizationKey LEGAL_BUTOTN = new LocalizationKey("Legal button", R.string.LEGAL_BUTTON);
        public static final LocalizationKey ACCEPT_BUTTON = new LocalizationKey("Accept button", R.string.ACCEPT_BUTTON);
        public static final LocalizationKey DELETE_BUTTON = new LocalizationKey("Delete button", R.string.DELETE_BUTTON);
        public static final LocalizationKey SIGNUP_BUTTON = new LocalizationKey("Signup Button", R.string.SIGNUP_BUTTON);
        public static final LocalizationKey UPDATE_BUTTON = new LocalizationKey("Update Button", R.string.UPDATE_BUTTON);
        public static final LocalizationKey UPDATES_TITLE = new LocalizationKey("Updates title", R.string.UPDATES_TITLE);
        public static final LocalizationKey DOWNLOAD_ERROR = new LocalizationKey("Download Error", R.string.DOWNLOAD_ERROR);
        /**
         * Shares Key "Log Out button" with LogOutButton. A stored label under that key wins for
         * both, and only this constant falls back to R.string.LOG_OUT_BUTTON.
         */
        public static final LocalizationKey LOGOUT_BUTTON = new LocalizationKey("Log Out button", R.string.LOG_OUT_BUTTON);
        public static final LocalizationKey MAP_BADGE_BUTTON = new LocalizationKey("Map Badge button", R.string.MAP_BADGE_BUTTON);
        public static final LocalizationKey NAME_PLACEHOLDER = new LocalizationKey("Name placeholder", R.string.NAME_PLACEHOLDER);
        public static final LocalizationKey UPDATE_APP_LABEL = new LocalizationKey("Update app label", R.string.UPDATE_APP_LABEL);
        /**
         * AGENDA_LIST_LABEL and AGENDA_LIST_HEADER both use Key "Agenda list", so one stored label
         * sets both. They fall back to different resources.
         */
        public static final LocalizationKey AGENDA_LIST_LABEL = new LocalizationKey("Agenda list", R.string.AGENDA_LIST_LABEL);
        public static final LocalizationKey DOWNLOADING_LABEL = new LocalizationKey("Downloading label", R.string.DOWNLOADING_LABEL);
        public static final LocalizationKey DOWNLOADING_TITLE = new LocalizationKey("Downloading title", R.string.DOWNLOADING_TITLE);
        public static final LocalizationKey INVALID_URL_ALERT = new LocalizationKey("Invalid URL alert", R.string.INVALID_URL_ALERT);
        public static final LocalizationKey MY_AGENDAS_BUTTON = new LocalizationKey("My Agendas button", R.string.MY_AGENDAS_BUTTON);
        public static final LocalizationKey PHONE_PLACEHOLDER = new LocalizationKey("Phone placeholder", R.string.PHONE_PLACEHOLDER);
        public static final LocalizationKey PLEASE_WAIT_ALERT = new LocalizationKey("Please Wait alert", R.string.PLEASE_WAIT_ALERT);
        public static final LocalizationKey SCAN_BADGE_BUTTON = new LocalizationKey("Scan Badge button", R.string.SCAN_BADGE_BUTTON);
        public static final LocalizationKey VIEW_LEADS_BUTTON = new LocalizationKey("View Leads", R.string.VIEW_LEADS_BUTTON);
        /**
         * Same Key as AGENDA_LIST_LABEL, "Agenda list". Only the fallback resource,
         * AGENDA_LIST_HEADER, tells the two apart.
         */
        public static final LocalizationKey AGENDA_LIST_HEADER = new LocalizationKey("Agenda list", R.string.AGENDA_LIST_HEADER);
        public static final LocalizationKey COPY_AGENDA_BUTTON = new LocalizationKey("Copy agenda button", R.string.COPY_AGENDA_BUTTON);
        public static final LocalizationKey EDIT_AGENDA_BUTTON = new LocalizationKey("Edit agenda button", R.string.EDIT_AGENDA_BUTTON);
        public static final LocalizationKey LEAD_CAPTURE_LABEL = new LocalizationKey("Lead Capture label", R.string.LEAD_CAPTURE_LABEL);
        public static final LocalizationKey COMPANY_PLACEHOLDER = new LocalizationKey("Company placeholder", R.string.COMPANY_PLACEHOLDER);
        public static final LocalizationKey GROUP_PICKER_BUTTON = new LocalizationKey("Group picker button", R.string.GROUP_PICKER_BUTTON);
        public static final LocalizationKey SHARE_AGENDA_BUTTON = new LocalizationKey("Share agenda button", R.string.SHARE_AGENDA_BUTTON);
        public static final LocalizationKey UPDATES_TO_DOWNLOAD = new LocalizationKey("Updates to download", R.string.UPDATES_TO_DOWNLOAD);
        public static final LocalizationKey CREATE_AGENDA_BUTTON = new LocalizationKey("Create agenda button", R.string.CREATE_AGENDA_BUTTON);
        public static final LocalizationKey CUSTOMER_EMAIL_TITLE = new LocalizationKey("Customer Email title", R.string.CUSTOMER_EMAIL_TITLE);
        public static final LocalizationKey CLEAR_FOLLOWUP_BUTTON = new LocalizationKey("Clear Followup button", R.string.CLEAR_FOLLOWUP_BUTTON);
        public static final LocalizationKey FETCHING_LEAD_DETAILS = new LocalizationKey("Fetching Lead Details", R.string.FETCHING_LEAD_DETAILS);
        public static final LocalizationKey SHARED_AGENDAS_BUTTON = new LocalizationKey("Shared Agendas button", R.string.SHARED_AGENDAS_BUTTON);
        public static final LocalizationKey ADVANCED_SEARCH_BUTTON = new LocalizationKey("Advanced Search button", R.string.ADVANCED_SEARCH_BUTTON);
        public static final LocalizationKey CONTENT_SWITCHER_TITLE = new LocalizationKey("Content Switcher title", R.string.CONTENT_SWITCHER_TITLE);
        public static final LocalizationKey SWITCH_TO_LOGIN_BUTTON = new LocalizationKey("Switch to login button", R.string.SWITCH_TO_LOGIN_BUTTON);
        public static final LocalizationKey ADDITIONAL_LOGIN_BUTTON = new LocalizationKey("Additional Login button", R.string.ADDITIONAL_LOGIN_BUTTON);
        public static final LocalizationKey CUSTOM_ITEM_PLACEHOLDER = new LocalizationKey("Custom item placeholder", R.string.CUSTOM_ITEM_PLACEHOLDER);
        public static final LocalizationKey SWITCH_TO_SIGNUP_BUTTON = new LocalizationKey("Switch to signup button", R.string.SWITCH_TO_SIGNUP_BUTTON);
        public static final LocalizationKey VIEW_NOTIFICATIONS_BUTTON = new LocalizationKey("View Notications button", R.string.VIEW_NOTIFICATIONS_BUTTON);
        public static final LocalizationKey NO_SELECTED_GROUP_LABEL = new LocalizationKey("no selected group label", R.string.NO_SELECTED_GROUP_LABEL);
        /**
         * Uses Key "Followup Materials label", the same as FollowupMaterialsLabel, while falling
         * back to its own FOLLOWUP_MATERIALS_TITLE resource.
         */
        public static final LocalizationKey FOLLOWUP_MATERIALS_TITLE = new LocalizationKey("Followup Materials label", R.string.FOLLOWUP_MATERIALS_TITLE);
        public static final LocalizationKey LANGUAGE_SELECTION_LABEL = new LocalizationKey("Language Selection label", R.string.LANGUAGE_SELECTION_LABEL);
        public static final LocalizationKey LEAD_CAPTURE_TOGGLE_LABEL = new LocalizationKey("Lead Capture toggle label", R.string.LEAD_CAPTURE_TOGGLE_LABEL);
        public static final LocalizationKey NOTIFICATIONS_COUNT_LABEL = new LocalizationKey("Notifications count label", R.string.NOTIFICATIONS_COUNT_LABEL);
        public static final LocalizationKey CHANGE_GROUP_CONFIRMATION = new LocalizationKey("change group confirmation", R.string.CHANGE_GROUP_CONFIRMATION);
        /**
         * Has its own Key but falls back to R.string.EmailPlaceholder, the same resource as
         * EmailPlaceholder. Without a stored label, both show identical text.
         */
        public static final LocalizationKey CUSTOMER_EMAIL_PLACEHOLDER = new LocalizationKey("Customer Email placeholder", R.string.EmailPlaceholder);
        public static final LocalizationKey SEND_AS_FOLLOWUP_NOW_BUTTON = new LocalizationKey("Send as Followup Now button", R.string.SEND_AS_FOLLOWUP_NOW_BUTTON);
        public static final LocalizationKey CONTENT_SWITCHER_DELETE_TEXT = new LocalizationKey("Content Switcher Delete text", R.string.CONTENT_SWITCHER_DELETE_TEXT);
        public static final LocalizationKey CONTENT_SWITCHER_DESCRIPTION = new LocalizationKey("Content Switcher description", R.string.CONTENT_SWITCHER_DESCRIPTION);
        public static final LocalizationKey ACCOUNT_CREATION_FAILED_ALERT = new LocalizationKey("Account Creation Failed alert", R.string.ACCOUNT_CREATION_FAILED_ALERT);

        /**
         * Sharing, SalesForce bcc, analytics opt-out and annotation texts.
         */
        public static final LocalizationKey ADD_AGENDA_TO_FOLLOWUP_BUTTON = new LocalizationKey("Add agenda to followup button", R.string.ADD_AGENDA_TO_FOLLOWUP_BUTTON);
        public static final LocalizationKey ALTERNATE_EMAIL_TEMPLATE_HTML = new LocalizationKey("Alternate email template html", R.string.ALTERNATE_EMAIL_TEMPLATE_HTML);
        public static final LocalizationKey SALESFORCE_BCC_DISABLED_STATE = new LocalizationKey("SalesForce bcc disabled state", R.string.SALESFORCE_BCC_DISABLED_STATE);
        public static final LocalizationKey SALESFORCE_BCC_SET_EMAIL_BUTTON = new LocalizationKey("SalesForce bcc set email button", R.string.SALESFORCE_BCC_SET_EMAIL_BUTTON);
        public static final LocalizationKey GOOGLE_ANALYTICS_OPT_OUT_LABEL = new LocalizationKey("Google Analytics Opt Out label", R.string.GOOGLE_ANALYTICS_OPT_OUT_LABEL);
        public static final LocalizationKey EMAIL_ANNOTATED_DOCUMENT_BUTTON = new LocalizationKey("Email Annotated Document button", R.string.EMAIL_ANNOTATED_DOCUMENT_BUTTON);
        public static final LocalizationKey SHARED_AGENDA_PUBLISHED_MESSAGE = new LocalizationKey("Shared agenda published message", R.string.SHARED_AGENDA_PUBLISHED_MESSAGE);
        public static final LocalizationKey ADD_CURRENT_PAGE_TO_AGENDA_BUTTON = new LocalizationKey("Add Current Page to Agenda button", R.string.ADD_CURRENT_PAGE_TO_AGENDA_BUTTON);

        /**
         * The Key text reads "Expired", while the constant and resource names keep the EXPIERED
         * spelling. Only the Key text is matched against stored labels.
         */
        public static final LocalizationKey OFFLINE_TIMER_EXPIERED_ALERT_TITLE = new LocalizationKey("Offline Timer Expired Alert Title",R.string.OFFLINE_TIMER_EXPIERED_ALERT_TITLE);
        public static final LocalizationKey OFFLINE_TIMER_EXPIERED_ALERT_MESSAGE = new LocalizationKey("Offline Timer Expired Alert Message",R.string.OFFLINE_TIMER_EXPIERED_ALERT_MESSAGE);
        /**
         * Network requirement, language selection and cellular-download warning texts.
         */
        public static final LocalizationKey NETWORK_CONNECTION_REQUIRED_MESSAGE = new LocalizationKey("Network connection required message",R.string.NETWORK_CONNECTION_REQUIRED_MESSAGE);
        public static final LocalizationKey LANGUAGE_SELECTION_INFORMATION_LABEL = new LocalizationKey("Language Selection information label", R.string.LANGUAGE_SELECTION_INFORMATION_LABEL);
        public static final LocalizationKey SHARED_AGENDA_PUBLISHED_ERROR_MESSAGE = new LocalizationKey("Shared agenda published error message", R.string.SHARED_AGENDA_PUBLISHED_ERROR_MESSAGE);
        public static final LocalizationKey FILES_TO_DOWNLOAD_CELL_NETWORK_WARNING_TEXT = new LocalizationKey("Files To Download cell network warning text", R.string.FILES_TO_DOWNLOAD_CELL_NETWORK_WARNING_TEXT);
        /**
         * The constant is singular, but the fallback resource is R.string.SELECT_LANGUAGES_BUTTON.
         */
        public static final LocalizationKey SELECT_LANGUAGE_BUTTON = new LocalizationKey("Select language button", R.string.SELECT_LANGUAGES_BUTTON);
        public static final LocalizationKey ADD_BUTTON = new LocalizationKey("Add button", R.string.ADD_BUTTON);
        /**
         * Storage-location labels. Their resource names mix cases (LOCAL_STORAGE_lABEL,
         * SDCARD_LABEL, More_Label) and must match the generated R.string fields exactly to
         * compile.
         */
        public static final LocalizationKey LOCAL_STORAGE_LABEL = new LocalizationKey("Local Storage Label", R.string.LOCAL_STORAGE_lABEL);
        public static final LocalizationKey SD_CARD_LABEL = new LocalizationKey("SD Card Label", R.string.SDCARD_LABEL);
        public static final LocalizationKey MORE_LABEL = new LocalizationKey("More Label", R.string.More_Label);
        /**
         * Email format, update cancellation and email-app warning texts.
         */
        public static final LocalizationKey EMAIL_FORMAT_LABEL = new LocalizationKey("Email Format Label", R.string.EMAIL_FORMAT_LABEL);
        public static final LocalizationKey EMAIL_FORMAT_DESC = new LocalizationKey("Email Format Description", R.string.EMAIL_FORMAT_DESC);
        public static final LocalizationKey UPDATE_CANCELLED = new LocalizationKey("Update Cancelled", R.string.UPDATE_CANCELLED);
        public static final LocalizationKey EMAIL_APPLICATION_WARNING_ERROR = new LocalizationKey("Email application warning error", R.string.Email_application_warning_error);
        public static final LocalizationKey MEDIA_FOLLOWUP_ADDED = new LocalizationKey("Media Follow Up Added", R.string.MEDIA_FOLLOWUP_ADDED);
        /**
         * Storage-full error as a short label plus a longer description.
         */
        public static final LocalizationKey ERROR_STORAGE_FULL_LABEL = new LocalizationKey("Error Storage Full Label", R.string.ERROR_STORAGE_FULL_LABEL);
        public static final LocalizationKey ERROR_STORAGE_FULL_DESC = new LocalizationKey("Error Storage Full Desc", R.string.ERROR_STORAGE_FULL_DESC);
        public static final LocalizationKey LEAD_CREATED_LABEL = new LocalizationKey("Lead Created Label", R.string.Lead_Created_Label);
        /**
         * POLICIES_LABEL falls back to R.string.LEGAL_PRIVACY_POLICY rather than to a resource
         * named after the constant.
         */
        public static final LocalizationKey POLICIES_LABEL = new LocalizationKey("Policies Label", R.string.LEGAL_PRIVACY_POLICY);
        public static final LocalizationKey TERMS_CONDITIONS_LABEL = new LocalizationKey("Terms Conditions Label", R.string.Terms_Conditions_Label);
        public static final LocalizationKey NO_STORAGE_AVAILABLE_LABEL = new LocalizationKey("No Storage Available Label", R.string.No_Storage_Available_Label);
        /**
         * Acceptance prompt buttons, welcome text and EULA body.
         */
        public static final LocalizationKey ACCEPT_LABEL = new LocalizationKey("Accept Label", R.string.ACCEPT_LABEL);
        public static final LocalizationKey DECLINE_LABEL = new LocalizationKey("Decline Label", R.string.DECLINE_LABEL);
        public static final LocalizationKey WELCOME_MESSAGE = new LocalizationKey("Welcome Message", R.string.welcome_message);
        public static final LocalizationKey SDCARD_UNAVAILABLE = new LocalizationKey("SD Card Unavailable label", R.string.SDCARD_UNAVAILABLE_LABEL);
        public static final LocalizationKey EULA_CONTENT = new LocalizationKey("Eula content", R.string.EULA_CONTENT);
        public static final LocalizationKey STORAGE_LABEL = new LocalizationKey("Storage Label", R.string.STORAGE_LABEL);
        public static final LocalizationKey CHANGE_STORAGE_BUTTON = new LocalizationKey("Change Storage Button", R.string.CHANGE_STORAGE_BUTTON);
        /**
         * Single-word time fragments with lower-case Key texts. Each is a separate lookup, so a
         * language can localize one fragment and fall back on another.
         */
        public static final LocalizationKey DAYS_LABEL = new LocalizationKey("days", R.string.days);
        public static final LocalizationKey MINUTES_LABEL = new LocalizationKey("minutes", R.string.minutes);
        public static final LocalizationKey HOURS_LABEL = new LocalizationKey("hours", R.string.hours);
        public static final LocalizationKey AGO_LABEL = new LocalizationKey("ago", R.string.ago);
        /**
         * Update summary fragments, keyed by their lower-case English wording.
         */
        public static final LocalizationKey LAST_UPDATED_LABEL = new LocalizationKey("Last updated", R.string.last_updated);
        public static final LocalizationKey UPDATES_AVAILABLE_LABEL = new LocalizationKey("updates available", R.string.updates_available);
        /**
         * The Key is "Quick switch group button", although the constant and resource speak of
         * switching storage groups.
         */
        public static final LocalizationKey SWITCHING_STORAGE_GROUP = new LocalizationKey("Quick switch group button", R.string.switchingStorageGroup);
        public static final LocalizationKey SEARCH_CONTENT_DOWNLOAD = new LocalizationKey("SEARCH_CONTENT_DOWNLOAD", R.string.SEARCH_CONTENT_DOWNLOAD);
        /**
         * Agenda alert keys written with underscores, such as "Add_to_agenda_alert". These differ
         * from the spaced phrases used for the earlier agenda keys.
         */
        public static final LocalizationKey ADD_TO_AGENDA_ALERT = new LocalizationKey("Add_to_agenda_alert", R.string.agenda_added_alert);
        public static final LocalizationKey AGENDA_NAME_REQUIRED_ALERT = new LocalizationKey("Agenda_name_required", R.string.agenda_name_required);
        public static final LocalizationKey ADD_TO_AGENDA_LABEL = new LocalizationKey("Add_to_agenda_label", R.string.agenda_added_label);
        public static final LocalizationKey LOADING_LABEL = new LocalizationKey("Loading_label", R.string.Loading_label);
        /**
         * Dialog titles and session texts. MEDIA_TITLE, the last constant, follows the same
         * Key-plus-resource pattern.
         */
        public static final LocalizationKey SELECT_CONTENT_GROUP_TITLE = new LocalizationKey("Select content group title", R.string.select_contentgroup_dialog_title);
        public static final LocalizationKey CONTINUE_KIOSK = new LocalizationKey("End kiosk session continue button", R.string.continue_kiosk);
        public static final LocalizationKey MEDIA_TITLE = new LocalizationKey("Media title", R.string.media_title);
    }

    /**
     * Turns a media menu choice into its caption by choosing a key and delegating to
     * Localize(LocalizationKey), so each caption gets the same label-then-resource fallback. A
     * null argument throws NullPointerException, because a switch on an enum reads its ordinal.
     */
    public static String GetMediaMenuItemTitle(MediaMenuItems mediaMenuItem) {
        switch (mediaMenuItem){
            // Example: MediaMenuItems.Send picks Keys.SendButton, so the result is the stored
            // "Send button" label if one exists, otherwise the bundled R.string.SendButton text.
            case Send:
                return Localize(Keys.SendButton);
            case AddToFollowUp:
                return Localize(Keys.AddToFollowupButton);
            case AddToAgenda:
                return Localize(Keys.AddToAgendaButton);
            case OpenIn:
                return Localize(Keys.OpenInButton);
            // Uses the general Delete key, not DELETE_BUTTON. The caption therefore follows the
            // label stored under "Delete".
            case Delete:
                return Localize(Keys.Delete);
            // Any enum value without a case here gets an empty caption and no lookup. A new
            // MediaMenuItems constant needs its own case to get text.
            default: return  "";
        }
    }

    /**
     * Look up localized string
     *
     * @param key The LocalizationKey object to look up
     * @return Localized string
     */
    public static String Localize(LocalizationKey key) {

        // The empty string doubles as "not found". It stays empty when there is no current
        // language, no matching label, or the matching label's value is itself empty. All three
        // cases lead to the resource fallback.
        String result = "";

        // Read on every call, with no copy kept in this class, so a language change is seen by the
        // next lookup.
        Language currentLanguage = DatabaseManager.getInstance().getCurrentLanguage();

        // With no current language, the label search is skipped and the bundled resource is used
        // directly.
        if (currentLanguage != null)
            for (Label label : currentLanguage.getLabels())
                if (label.getKey().equals(key.Key)) {
                    // Example: for Keys.OkButton, the loop looks for a label keyed "Ok button". If
                    // the current language holds one with value "Aceptar", that becomes the result
                    // and no resource is read.
                    result = label.getValue();
                    // Stops at the first match. If a language holds two labels with the same key,
                    // the earlier one in getLabels() order wins.
                    break;
                }

        // Fall back to the bundled resource when no label was found
        if (result.equals("")) {
            // Reached only while result is still empty. For Keys.OkButton, that means
            // getString(R.string.OkButton), read through the application context held by the
            // AppDataRoom singleton.
            result = AppDataRoom.getInstance().getApplicationContext().getResources().getString(key.Resource);
        }

        // Either a non-empty label value or the bundled resource text. It is empty only if the
        // bundled string itself is empty.
        return result;
    }


    /**
     * Raw-key variant. It searches the current language's labels for an exact key match and,
     * unlike the LocalizationKey overload, has no bundled fallback. Example: Localize("Ok button")
     * returns the stored label text or "", never the R.string.OkButton text.
     */
    public static String Localize(String key) {
        // Stays empty when no label key matches.
        String result = "";
        // Labels are searched only when CacheManager reports a current language. Otherwise the
        // method returns the empty string without touching DatabaseManager.
        if(CacheManager.getInstance().getCurrentLanguage() !=null) {
            // The labels come from DatabaseManager's current language, the same source the
            // LocalizationKey overload reads.
            Language currentLanguage = DatabaseManager.getInstance().getCurrentLanguage();
            // The loop has no break, so every label is checked. With duplicate keys, the last
            // match in getLabels() order wins, which is the reverse of the other overload, where
            // the first match wins.
            for (Label label : currentLanguage.getLabels())
                if (label.getKey().equals(key))
                    result = label.getValue();
        }
        // May be empty either because nothing matched or because the matched label's value is
        // empty. The return value alone cannot tell these two apart.
        return result;
    }

}
