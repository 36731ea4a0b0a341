/*
 * Converts API response objects into the app's local database models, one static method per model
 * type, with no shared state. Most methods copy fields across, turn "1" flags into booleans and
 * parse numeric strings. Whenever a remote image or file URL is present, they call MapFile to
 * build a FileRecord whose name is a type prefix joined to the value
 * Utility.GetStringAfterLastForwardSlash returns for that URL. Callers pass parent objects such as
 * the account or convention, which are linked into the new model rather than copied.
 */
package com.valnotix.adr.db;

import com.valnotix.adr.db.models.Account;
import com.valnotix.adr.db.models.Agenda;
import com.valnotix.adr.db.models.Category;
import com.valnotix.adr.db.models.ContentGroup;
import com.valnotix.adr.db.models.Convention;
import com.valnotix.adr.db.models.ConventionUser;
import com.valnotix.adr.db.models.FileRecord;
import com.valnotix.adr.db.models.Label;
import com.valnotix.adr.db.models.Language;
import com.valnotix.adr.db.models.LeadField;
import com.valnotix.adr.db.models.LeadFieldOption;
import com.valnotix.adr.db.models.Media;
import com.valnotix.adr.db.models.Theme;
import com.valnotix.adr.service.apimodels.apiAccount;
import com.valnotix.adr.service.apimodels.apiCategory;
import com.valnotix.adr.service.apimodels.apiContentGroup;
import com.valnotix.adr.service.apimodels.apiConvention;
import com.valnotix.adr.service.apimodels.apiConventionAdmin;
import com.valnotix.adr.service.apimodels.apiFile;
import com.valnotix.adr.service.apimodels.apiFormFieldOptions;
import com.valnotix.adr.service.apimodels.apiFormFields;
import com.valnotix.adr.service.apimodels.apiLanguage;
import com.valnotix.adr.service.apimodels.apiMedia;
import com.valnotix.adr.service.apimodels.apiSharedAgenda;
import com.valnotix.adr.service.apimodels.apiTheme;
import com.valnotix.adr.util.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ModelMapper {

    /**
     * Builds a new Language and fills it through the two-argument overload.
     */
    public static Language MapLanguage(apiLanguage apiLanguage) {
        Language language = new Language();

        return MapLanguage(language, apiLanguage);
    }

    /**
     * Fills the given Language in place and returns it. Labels are appended and the list is never
     * cleared, so mapping twice onto the same instance adds each key again.
     */
    public static Language MapLanguage(Language language, apiLanguage apiLanguage) {
        language.setCode(apiLanguage.getCode());
        language.setId(apiLanguage.getId());
        language.setName(apiLanguage.getName());

        // Each key/value pair in the API labels map becomes one Label, and a null map adds
        // nothing.
        if (apiLanguage.getLabels() != null) {
            for (String strKey : apiLanguage.getLabels().keySet()) {
                Label label = new Label();
                label.setKey(strKey);
                label.setValue(apiLanguage.getLabels().get(strKey));
                language.getLabels().add(label);
            }
        }

        return language;
    }

    /**
     * Builds an Account from the API account. It normalises the theme colour, fills in defaults
     * for any missing account settings, and creates file records for the theme image and header
     * logo.
     */
    public static Account MapAccount(apiAccount apiAccount) {
        Account account = new Account();
        account.setName(apiAccount.getName());
        account.setFirstName(apiAccount.getFirst_name());
        account.setLastName(apiAccount.getLast_name());
        account.setFlurry_id(apiAccount.getFlurry_id());
        account.setId(apiAccount.getId());
        account.setLogo_header(apiAccount.getLogo_header());
        account.setLogo_login(apiAccount.getLogo_login());
        account.setSubdomain(apiAccount.getSubdomain());

        // Normalises the colour to bare hex. For example, "#1a2b3c" loses its first character and
        // becomes "1a2b3c", while null or "#abc" (only three characters after stripping) falls
        // back to "000000".
        String strThemeColor = apiAccount.getTheme_color();

        if (strThemeColor != null && strThemeColor.contains("#")) {
            strThemeColor = strThemeColor.substring(1);
        }

        if (strThemeColor == null || strThemeColor.length() < 6) {
            strThemeColor = "000000";
        }

        account.setTheme_color(strThemeColor);
        account.setTheme_copy(apiAccount.getTheme_copy());
        account.setTheme_image(apiAccount.getTheme_image());

        account.setTheme_logo(apiAccount.getTheme_logo());
        account.setTracking_id(apiAccount.getTracking_id());

        // These flags record which settings keys were present, so that only the missing ones get
        // defaults after the loop.
        boolean bcc = false;
        boolean formsEnabled = false;
        boolean annotations = false;

        if (apiAccount.getAccount_settings() != null) {
            for (String key : apiAccount.getAccount_settings().keySet()) {
                if (key.equals("formsEnabled")) {
                    formsEnabled = true;
                    // The value is read through toString and parsed, so a non-numeric setting
                    // throws NumberFormatException out of MapAccount.
                    account.setFormsEnabled(Integer.parseInt(apiAccount.getAccount_settings().get("formsEnabled").toString()));
                } else if (key.equals("annotationsEnabled")) {
                    annotations = true;
                    account.setAnnotationsEnabled(Integer.parseInt(apiAccount.getAccount_settings().get("annotationsEnabled").toString()));
                } else if (key.equals("bccAddress")) {
                    bcc = true;
                    account.setBccAddress((apiAccount.getAccount_settings().get("bccAddress").toString()));
                }
            }
        }

        // Absent settings default to an empty BCC address and to 0 for the forms and annotations
        // flags, so none of them are left unset.
        if (!bcc) {
            account.setBccAddress("");
        }

        if (!formsEnabled) {
            account.setFormsEnabled(0);
        }

        if (!annotations) {
            account.setAnnotationsEnabled(0);
        }

        // Every mapped account starts out selectable.
        account.setSelectable(true);

        //MAKE FILE
        if (account.getTheme_image() != null && !account.getTheme_image().equals("")) {
            // Size 0 is passed because the API account carries no byte count for the image. The
            // stored name is "Theme" followed by the Utility result for the URL.
            account.setThemeImageFile(MapFile(apiAccount.getTheme_image(), "Theme", "Theme", Utility.GetStringAfterLastForwardSlash(apiAccount.getTheme_image()), 0));
        }

        if (account.getTheme_logo() != null && !account.getTheme_logo().equals("")) {
            account.setHeaderLogoFile(MapFile(apiAccount.getTheme_logo(), "Header", "Header", Utility.GetStringAfterLastForwardSlash(apiAccount.getTheme_logo()), 0));
        }

        return account;
    }


    /**
     * Builds a ContentGroup tied to currentAccount, which must be non-null because its user id is
     * read. Theme files are mapped twice: once inside MapTheme for the Theme object, and again
     * here as separate FileRecord instances on the group.
     */
    public static ContentGroup MapContentGroup(apiContentGroup apiContentGroup, Account currentAccount) {
        ContentGroup contentGroup = new ContentGroup();
        contentGroup.setId(apiContentGroup.getId());
        contentGroup.setName(apiContentGroup.getName());
        contentGroup.setSize(apiContentGroup.getSize());
        contentGroup.setAccount(currentAccount);
        contentGroup.setUser_id(currentAccount.getUser_id());

        if (apiContentGroup.getTheme() != null) {
            // MapTheme runs before the colour is normalised below, so the Theme keeps the raw API
            // colour while only the group's themecolor is normalised.
            contentGroup.setTheme(MapTheme(apiContentGroup.getTheme()));

            if (apiContentGroup.getTheme().getColor() != null && apiContentGroup.getTheme().getColor().contains("#")) {
                // This writes the stripped colour back into the API theme object, so the input
                // object is changed as a side effect.
                apiContentGroup.getTheme().setColor(apiContentGroup.getTheme().getColor().substring(1));
            }

            if (apiContentGroup.getTheme().getColor() == null || apiContentGroup.getTheme().getColor().length() < 6) {
                apiContentGroup.getTheme().setColor("000000");
            }

            contentGroup.setThemecolor(apiContentGroup.getTheme().getColor());
            contentGroup.setThemecopy(apiContentGroup.getTheme().getCopy());
            contentGroup.setThemecopy_heading(apiContentGroup.getTheme().getCopy_heading());

            if (apiContentGroup.getTheme().getBackground_image() != null && !apiContentGroup.getTheme().getBackground_image().equals("")) {
                contentGroup.setThemebackground(MapFile(apiContentGroup.getTheme().getBackground_image(), "BG", "BG", Utility.GetStringAfterLastForwardSlash(apiContentGroup.getTheme().getBackground_image()), 0));
            }
            if (apiContentGroup.getTheme().getImage() != null && !apiContentGroup.getTheme().getImage().equals("")) {
                contentGroup.setThemeimage(MapFile(apiContentGroup.getTheme().getImage(), "theme", "theme", Utility.GetStringAfterLastForwardSlash(apiContentGroup.getTheme().getImage()), 0));
            }
        } else {
            // A group without a theme still gets the black default colour.
            contentGroup.setThemecolor("000000");
        }

        if (apiContentGroup.getThumbnail() != null && !apiContentGroup.getThumbnail().equals("")) {
            contentGroup.setThumbImage(MapFile(apiContentGroup.getThumbnail(), "Thumb", "Thumb", Utility.GetStringAfterLastForwardSlash(apiContentGroup.getThumbnail()), 0));
        }

        // The group is marked as downloaded as soon as it is mapped.
        contentGroup.setDownloadComplete(true);
        contentGroup.setThumb_url(apiContentGroup.getThumbnail());
        return contentGroup;
    }

    /**
     * Copies theme text fields and creates file records for a non-empty background image and
     * image, with prefixes "BG" and "theme" and size 0.
     */
    private static Theme MapTheme(apiTheme apiTheme) {
        Theme theme = new Theme();
        theme.setColor(apiTheme.getColor());
        theme.setCopy(apiTheme.getCopy());
        theme.setCopy_heading(apiTheme.getCopy_heading());

        if (apiTheme.getBackground_image() != null && !apiTheme.getBackground_image().equals("")) {
            theme.setBackground_image(MapFile(apiTheme.getBackground_image(), "BG", "BG", Utility.GetStringAfterLastForwardSlash(apiTheme.getBackground_image()), 0));
        }

        if (apiTheme.getImage() != null && !apiTheme.getImage().equals("")) {
            theme.setImage(MapFile(apiTheme.getImage(), "theme", "theme", Utility.GetStringAfterLastForwardSlash(apiTheme.getImage()), 0));
        }
        return theme;
    }

    /**
     * Updates the given category, or a new one if null, so a stored category can be refreshed from
     * the API. Passing its existing thumb file to MapFile lets that record be overwritten instead
     * of a new one being created.
     */
    public static Category MapCategory(apiCategory apiCategory, Category category) {
        if (category == null) {
            category = new Category();
        }

        category.setName(apiCategory.getName());
        category.setId(apiCategory.getId());
        category.setDescription(apiCategory.getDescription());
        category.setGroup_id(apiCategory.getGroup_id());
        category.setParent_id(apiCategory.getParent_id());
        category.setSort(apiCategory.getSort());
        category.setThumb(apiCategory.getThumb());
        category.setThumb_bytes(apiCategory.getThumb_bytes());
        category.setView(apiCategory.getView());
        // Hidden is reset to false on every mapping, whatever the stored category had.
        category.setHidden(false);

        // Checks the thumb value that was just copied from the API, so an empty thumb leaves any
        // existing thumb file untouched.
        if (category.getThumb() != null && !category.getThumb().equals("")) {
            category.setThumbFile(MapFile(apiCategory.getThumb(), "Thumb", "Thumb", Utility.GetStringAfterLastForwardSlash(apiCategory.getThumb()), apiCategory.getThumb_bytes(), category.getThumbFile()));
        }

        return category;
    }


    /**
     * Builds a shared agenda entry whose index is the parsed group id. Any non-numeric group or
     * agenda id throws NumberFormatException.
     */
    public static Agenda MapAgenda(apiSharedAgenda apiAgenda){
        Agenda agenda = new Agenda();
        agenda.setIndex(Integer.parseInt(apiAgenda.getGroup_id()));
        agenda.setAgenda_id(Integer.parseInt(apiAgenda.getAgenda_id()));
        agenda.setTitle(apiAgenda.getName());
        agenda.setIsShared(true);

        return agenda;
    }

    /**
     * Builds a Media with its main file and, when flagged, a thumbnail file derived from the main
     * file's path and key.
     */
    public static Media MapMedia(apiMedia apiMedia) {
        Media media = new Media();
        media.setView(apiMedia.getView());
        media.setId(apiMedia.getId());
        media.setThumb_bytes(apiMedia.getThumb_bytes());
        media.setThumb(apiMedia.getThumb());
        media.setDownload(apiMedia.getDownload());
        media.setLink(apiMedia.getLink());
        media.setTitle(apiMedia.getTitle());

        //MAP File
        media.setFile(MapFile(apiMedia.getFile()));
        // This runs after setFile, so the media passed to DetermineMediaType already carries its
        // file. The enum ordinal is stored as the type id.
        media.setMediaTypeId(Utility.DetermineMediaType(media).ordinal());

        //Thumb
        if (media.getThumb() != null && media.getThumb()) {
            // For path "p" and key "k", the thumbnail URL is "p/thumb/k.jpg", and the record name
            // is "thumb_" followed by the Utility result for that URL.
            String fileDownloadURL = String.format("%s/thumb/%s.jpg", apiMedia.getFile().getPath(), apiMedia.getFile().getKey());
            media.setThumbFile(MapFile(fileDownloadURL, "Thumb", "thumb_", Utility.GetStringAfterLastForwardSlash(fileDownloadURL), apiMedia.getThumb_bytes(), media.getThumbFile()));
        }
        return media;
    }

    /**
     * Builds a Convention, parsing its start and end dates and marking it active when the end date
     * is still in the future.
     */
    public static Convention MapConvention(apiConvention conventionItem) {
        Convention convention = new Convention();
        convention.setAccount_id(conventionItem.getAccount_id());
        convention.setConvention_id(conventionItem.getConvention_id());

        try {

            // A new SimpleDateFormat is created on each call, and dates are expected in the form
            // "yyyy-MM-dd HH:mm:ss".
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = dateFormat.parse(conventionItem.getConvention_start_date());
            convention.setConvention_start_date(date);


            date = dateFormat.parse(conventionItem.getConvention_end_date());
            convention.setConvention_end_date(date);

            // The current time is formatted and parsed back to drop milliseconds, so it is
            // compared with the end date at whole-second precision. Is_active is true only when
            // the end date is strictly later.
            String dateString = dateFormat.format(Calendar.getInstance().getTime());
            Date now = dateFormat.parse(dateString);

            if (date.after(now)) {
                convention.setIs_active(true);
            } else {
                convention.setIs_active(false);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        convention.setConvention_name(conventionItem.getConvention_name());
        convention.setConvention_password(conventionItem.getConvention_password());
        convention.setIs_selected(false);
        // Only the exact string "1" turns the flag on, and a null value throws
        // NullPointerException.
        if (conventionItem.getBadge_mapping_enabled().equals("1")) {
            convention.setBadge_mapping_enabled(true);
        } else {
            convention.setBadge_mapping_enabled(false);
        }

        if (conventionItem.getIs_api().equals("1")) {
            convention.setIs_api(true);
        } else {
            convention.setIs_api(false);
        }

        convention.setBarcode_type(conventionItem.getBarcode_type());
        convention.setConvention_scanstring_delimiter(conventionItem.getConvention_scanstring_delimiter());
        convention.setProvider_id(conventionItem.getProvider_id());
        convention.setConvention_scanstring(conventionItem.getConvention_scanstring());
        convention.setEmail_template(conventionItem.getEmail_template());
        return convention;
    }

    /**
     * Builds a LeadField linked to the given convention.
     */
    public static LeadField MapLeadField(Convention convention, apiFormFields formfield) {
        LeadField leadField = new LeadField();
        leadField.setName(formfield.getName());
        leadField.setControltype(formfield.getControl_type());
        leadField.setLead_capture_convention_id(formfield.getLead_capture_convention_id());
        leadField.setParent_formfield_id(formfield.getParent_formfield_id());

        // Scan index stays -1 when the value is missing or not numeric, because the parse failure
        // is swallowed.
        int scanIndex = -1;
        try {
            scanIndex = Integer.parseInt(formfield.getScan_string_index());
        } catch (Exception e) {
        }

        leadField.setScan_string_index(scanIndex);
        // Sort is parsed without a guard, so a null or non-numeric sort throws, unlike the scan
        // index above.
        leadField.setSort(Integer.parseInt(formfield.getSort()));
        leadField.setConvention(convention);
        leadField.setFormfield_id(formfield.getFormfield_id());

        // Only the exact string "1" marks the field as required.
        if (formfield.getRequired().equals("1")) {
            leadField.setRequired(true);
        } else {
            leadField.setRequired(false);
        }

        return leadField;
    }

    /**
     * Builds a LeadFieldOption linked to the given convention. Ids and the badge key are copied
     * as-is.
     */
    public static LeadFieldOption MapLeadFieldOption(Convention convention, apiFormFieldOptions formFieldOption) {
        LeadFieldOption leadFieldOption = new LeadFieldOption();
        leadFieldOption.setName(formFieldOption.getName());
        leadFieldOption.setOption_id(formFieldOption.getOption_id());
        leadFieldOption.setLead_capture_convention_id(formFieldOption.getLead_capture_convention_id());
        leadFieldOption.setParent_formfield_id(formFieldOption.getParent_formfield_id());
        leadFieldOption.setParent_formfield_option_id(formFieldOption.getParent_formfield_option_id());
        leadFieldOption.setBadge_key(formFieldOption.getBadge_key());

        // A null sort leaves the option's sort at whatever value LeadFieldOption starts with,
        // while a non-numeric sort throws NumberFormatException.
        if (formFieldOption.getSort() != null) {
            leadFieldOption.setSort(Integer.parseInt(formFieldOption.getSort()));
        }

        leadFieldOption.setConvention(convention);
        leadFieldOption.setFormfield_id(formFieldOption.getFormfield_id());


        return leadFieldOption;
    }

    /**
     * Builds a ConventionUser for the convention. Only an is_admin value of exactly "1" grants
     * admin.
     */
    public static ConventionUser MapConventionUser(Convention convention, apiConventionAdmin apiConventionUser) {
        ConventionUser user = new ConventionUser();
        user.setConvention(convention);

        if (apiConventionUser.getIs_admin().equals("1")) {
            user.setIs_admin(true);
        } else {
            user.setIs_admin(false);
        }

        user.setName(apiConventionUser.getName());
        user.setUser_id(apiConventionUser.getId());

        return user;
    }

    /**
     * Builds the record from API file data. With key "k", ext "pdf" and path "p", the file name and
     * the local path are "k.pdf" and the URL is "p/k.pdf".
     */
    private static FileRecord MapFile(apiFile fileData) {
        FileRecord file = new FileRecord();

        String fileName = String.format("%s.%s", fileData.getKey(), fileData.getExt());
        String fileURL = String.format("%s/%s", fileData.getPath(), fileName);

        file.setDownloadURL(fileURL);
        file.setFileName(fileName);
        file.setExt(fileData.getExt());
        file.setKey(fileData.getKey());
        file.setName(fileData.getName());
        file.setPath(fileName);
        // The record is stamped with the current time in epoch milliseconds.
        file.setLastUpdated(System.currentTimeMillis());
        try {
            // Any failure while converting the API size, such as a missing or non-numeric value,
            // stores 0 instead.
            file.setSize(Integer.valueOf(fileData.getSize()));
        } catch (Exception e) {
            file.setSize(0);
        }
        file.setThumb_size(fileData.getThumb_size());
        return file;
    }


    /**
     * Passing null as the record makes the full overload create a new FileRecord.
     */
    public static FileRecord MapFile(String fileDownloadURL, String type, String prefix, String defaultFileNameIfTitleEmpty, Integer size) {
        return MapFile(fileDownloadURL, type, prefix, defaultFileNameIfTitleEmpty, size, null);
    }

    /**
     * Fills the given record, or a new one if null, for a remote file. The prefix is joined
     * directly to the default name: with prefix "Thumb" and name "a.png", the file name, display
     * name and local path all become "Thumba.png".
     */
    public static FileRecord MapFile(String fileDownloadURL, String type, String prefix, String defaultFileNameIfTitleEmpty, Integer size, FileRecord file) {
        if (prefix != null && !prefix.equals("")) {
            defaultFileNameIfTitleEmpty = String.format("%s%s", prefix, defaultFileNameIfTitleEmpty);
        }

        if (file == null) {
            file = new FileRecord();
        }

        file.setFileName(defaultFileNameIfTitleEmpty);
        file.setName(defaultFileNameIfTitleEmpty);
        file.setDownloadURL(fileDownloadURL);
        file.setPath(defaultFileNameIfTitleEmpty);
        file.setLastUpdated(System.currentTimeMillis());
        // The size is stored as given, and the overloads that take it from callers may pass null
        // here.
        file.setSize(size);
        return file;
    }
}
