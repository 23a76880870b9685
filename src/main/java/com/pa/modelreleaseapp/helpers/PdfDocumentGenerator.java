/*
 * Builds a release document as a PDF from one stored release row, the template it points to and a
 * photographer profile, and can also render that PDF to JPEG images. The constructor reads size
 * and alignment preferences; generatePdf then reads the cursors into locals, substitutes tag
 * values into the template text, and draws sections in the order kept in preferences. Every
 * drawing helper writes to one shared content stream and moves PageLayout.cursorY down the page.
 * beginTextLine restarts the text object at the cursor, and startNewPage replaces the stream once
 * cursorY drops below bottomY. drawImageWithCaption records where the model image went, and
 * writeExifMetadata later stores that placement with metadataValues as a JSON user comment in the
 * merged JPEG.
 */
package com.pa.modelreleaseapp.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.media.ExifInterface;
import android.util.Log;
import android.widget.Toast;

import com.pa.modelreleaseapp.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDFont;
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one release id. The document, pages, fonts and contentStream fields
 * are set inside generatePdf, so the private drawing helpers only work while a generatePdf call is
 * running.
 */
public class PdfDocumentGenerator {

    private Context context;
    private int documentId;
    private int fontSize;
    /**
     * Points, not a preference index: the stored number times 60, so the default "2" gives a
     * 120-point signature.
     */
    private int signatureSize;
    private int logoSize;
    private int modelSize;
    /**
     * Used as a multiplier of 0, 1 or 2 on half the free width. With textWidth 552 and a 100-point
     * string, the x offset is 0 (left), 226 (centred) or 452 (right edge flush with the margin).
     */
    private int logoAlignment;
    private int infoAlignment;
    private PDDocument document;
    /**
     * Every page added so far; the last entry is the page contentStream currently writes to.
     */
    private ArrayList<PDPage> pages;
    private PDFont regularFont;
    private PDFont boldFont;
    private PDFont italicFont;
    /**
     * Replaced by startNewPage for each new page, so it must be re-read after any helper that can
     * break a page.
     */
    private PDPageContentStream contentStream;
    /**
     * Holds the geometry and the moving vertical cursor that all drawing helpers share.
     */
    private PageLayout layout;
    /**
     * imageTop, imageWidth, imageHeight and imageX describe the model image as drawn by
     * drawImageWithCaption, in PDF points with y measured from the page bottom; writeExifMetadata
     * reads them.
     */
    private float imageTop;
    private float imageWidth;
    private float imageHeight;
    /**
     * Stays 25 when no model image is drawn, because only drawImageWithCaption overwrites it.
     */
    private float imageX = 25;
    private float pageHeight;
    private boolean isDirty = false;

    /**
     * Filled in generatePdf in the same position order as metadataKeys; writeExifMetadata pairs
     * the two arrays by index, so both hold 32 entries and position matters more than the key
     * names.
     */
    private String[] metadataValues;
    private String[] metadataKeys = new String[] { "templateType"
            , "profileName", "profilePhone", "profileEmail", "profileStreet", "profileCity", "profileState", "profileCountry", "profilePostal"
            , "modelFirstName", "modelLastName", "phone", "email", "genderDesc", "ethnicity", "dateOFBirth", "street", "city", "state", "country", "postalCode"
            , "witnessName", "witnessStreet", "witnessCity", "witnessState", "witnessCountry", "witnessPostalCode"
            , "amount", "taxId"
            , "creator", "shootDate", "propertyInfo" };
    private static final String TAG = "PdfDocumentGenerator";

    /**
     * Preferences are stored as strings and parsed with Integer.valueOf, so a non-numeric stored
     * value throws NumberFormatException from the constructor.
     */
    public PdfDocumentGenerator(Context context, int id) {
        this.context = context;
        documentId = id;
        layout = new PageLayout();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Default font size 11 later gives a line height of 16.5 points.
        fontSize = Integer.valueOf(pref.getString(context.getString(R.string.NAL_document_font_key), "11"));
        // Defaults give a 120-point signature, a 180-point logo and a 240-point model image; each
        // is the length of the image's longer side.
        signatureSize = Integer.valueOf(pref.getString(context.getString(R.string.NAL_document_signature_size_key), "2")) * 60;
        logoSize = Integer.valueOf(pref.getString(context.getString(R.string.NAL_document_logo_size_key), "3")) * 60;
        modelSize = Integer.valueOf(pref.getString(context.getString(R.string.NAL_document_model_size_key), "4")) * 60;
        // Defaults put the logo block centred (1) and the info sections at the left (0).
        logoAlignment = Integer.valueOf(pref.getString(context.getString(R.string.NAL_pref_logo_alignment_key), "1"));
        infoAlignment = Integer.valueOf(pref.getString(context.getString(R.string.NAL_pref_info_alignment_key), "0"));
    }

    /**
     * generationMode 1 additionally writes JPEG output; silent suppresses the result toast. The
     * database is read and closed before the PDF is drawn, so everything needed for drawing lives
     * in these locals. Reading runs outside the try block, so cursor, index or parse failures
     * propagate to the caller instead of producing a toast.
     */
    public void generatePdf(int generationMode, boolean silent) {
        String title, name, phone, email, street, city, state, country, postal, genderDesc="";
        String witnessName, witnessStreet, witnessCity, witnessState, witnessCountry, witnessPostal;
        String modelFirstName, modelLastName, ethnicity, birthDate, guardianName, propertyInfo, modelSignDate;
        String profileName, businessName, profileEmail, profileStreet, profileCity, profileState, profileCountry, profilePostal;
        String amount, taxId, profilePhone, shootDate="";
        String profilePayeeName, profilePayeeLine1, profilePayeeLine2, profilePayeeAccount=" ", profilePayeeRouting=" ";
        String birthDateString="", shootDateString="";
        boolean isMinor=false, isProperty=false, showLogo=false, isWitness=false, isModelPhone=false, isCompensation=false, isShootDate=false;
        boolean isPayeeInfo=false, isPrintSeparateImages;
        Bitmap modelImage=null;
        Bitmap logoImage=null;
        Bitmap modelSignatureImage=null;
        Bitmap guardianSignatureImage=null;
        Bitmap witnessSignatureImage=null;
        Bitmap photographerSignatureImage=null;
        ArrayList<String> textLines;
        List<String> paymentInfoLines = new ArrayList<>();
        List<TextRun> runs;

        ReleaseDatabaseHelper db = new ReleaseDatabaseHelper(context);
        // Columns are read by fixed index, so the cursor's column order is part of this method's
        // contract with ReleaseDatabaseHelper.
        Cursor release_data = db.getRelease(documentId);
        Log.d("ALEXCURSOR", "RelId:" + release_data.getCount());

        release_data.moveToFirst();
        Log.d("ALEXCURSOR", "TempId:" + release_data.getInt(1));
        // Column 1 is passed to getTemplate here and is compared with -10 when no template row is
        // found.
        Cursor template_data = db.getTemplate(release_data.getInt(1));
        // The title becomes part of the output file names, with line breaks removed but other
        // characters kept.
        title = stripLineBreaks(release_data.getString(2));
        if (release_data.getBlob(3) != null) modelImage = AppUtils.bytesToBitmap(release_data.getBlob(3));
        name = stripLineBreaks(release_data.getString(4));
        // Splitting on a single space keeps only the first and last pieces: "Anna Maria Lee" gives
        // first name "Anna" and last name "Lee", and a single word leaves the last name empty.
        String[] array = name.split(Pattern.quote(" "));
        if (array.length > 1) {
            modelFirstName = array[0];
            modelLastName = array[array.length - 1];
        } else {
            modelFirstName = name;
            modelLastName = "";
        }

        phone = stripLineBreaks(release_data.getString(5));
        email = stripLineBreaks(release_data.getString(6));
        // A birth date is built only when columns 7, 8 and 9 are all non-zero. The year is the
        // current year minus column 7 plus one (column 7 holding 30 in year Y gives Y-29), and
        // column 8 is reduced by one because Calendar months start at 0.
        if (release_data.getInt(7) != 0 && release_data.getInt(8) != 0 && release_data.getInt(9) != 0) {
            Calendar bDate = Calendar.getInstance();
            bDate.set(bDate.get(Calendar.YEAR) - (release_data.getInt(7)) + 1, release_data.getInt(8) - 1, release_data.getInt(9));
            birthDate = AppUtils.formatLongDate(context, bDate);
            birthDateString = AppUtils.formatShortDate(context, bDate);
        } else birthDate = "";
        // Codes 1 and 2 map to localised strings, 3 takes free text from column 33, and any other
        // value leaves the gender empty so its row is skipped when drawn.
        if (release_data.getInt(10) == 1)
            genderDesc = context.getResources().getString(R.string.model_gender_male_text);
        else if (release_data.getInt(10) == 2)
            genderDesc = context.getResources().getString(R.string.model_gender_female_text);
        else if (release_data.getInt(10) == 3)
            genderDesc = stripLineBreaks(release_data.getString(33));
        street = stripLineBreaks(release_data.getString(11));
        city = stripLineBreaks(release_data.getString(12));
        state = stripLineBreaks(release_data.getString(13));

        String[] countries = context.getResources().getStringArray(R.array.countries);
        // Column 14 indexes the countries resource array and must lie within it, or an
        // ArrayIndexOutOfBoundsException escapes generatePdf.
        country = countries[release_data.getInt(14)];

        postal = stripLineBreaks(release_data.getString(15));
        guardianName = stripLineBreaks(release_data.getString(16));
        if (release_data.getInt(25) == 1) showLogo = true;
        if (release_data.getInt(26) == 1) isWitness = true;
        propertyInfo = stripLineBreaks(release_data.getString(23));
        // Column 24 selects the photographer profile whose fields fill the photographer section.
        Cursor profile_data = db.getProfile(release_data.getInt(24));
        // Without the witness flag every witness field is empty, so drawLabeledRows skips all
        // witness rows, but the witness address tag still becomes four ", " separators with
        // nothing between them.
        if (isWitness) {
            witnessName = stripLineBreaks(release_data.getString(17));
            witnessStreet = stripLineBreaks(release_data.getString(18));
            witnessCity = stripLineBreaks(release_data.getString(19));
            witnessState = stripLineBreaks(release_data.getString(20));
            witnessCountry = countries[release_data.getInt(21)];
            witnessPostal = stripLineBreaks(release_data.getString(22));
        } else {
            witnessName = "";
            witnessStreet = "";
            witnessCity = "";
            witnessState = "";
            witnessCountry = "";
            witnessPostal = "";
        }

        // Signature images are optional; a null blob leaves the bitmap null and the matching
        // signature is not drawn.
        if (release_data.getBlob(27) != null)
            modelSignatureImage = AppUtils.bytesToBitmap(release_data.getBlob(27));
        if (release_data.getBlob(28) != null)
            guardianSignatureImage = AppUtils.bytesToBitmap(release_data.getBlob(28));
        if (release_data.getBlob(29) != null)
            witnessSignatureImage = AppUtils.bytesToBitmap(release_data.getBlob(29));

        // Every uppercase T becomes a space. The result is printed after each signature label and
        // in the footer, and it feeds lookupText.
        modelSignDate = stripLineBreaks(release_data.getString(30).replaceAll("T", " "));
        // This flag gates the profile's contact fields further down, not the model's phone.
        if (release_data.getInt(32) == 1)
            isModelPhone = true;

        // Column 34 must be a valid index into the ethnicity resource array.
        ethnicity = context.getResources().getStringArray(R.array.ethnicity)[release_data.getInt(34)];
        if (release_data.getInt(35) == 1)
            isPayeeInfo = true;

        if (release_data.getInt(36) == 1)
            isCompensation = true;
        amount = stripLineBreaks(release_data.getString(37));
        taxId = stripLineBreaks(release_data.getString(38));

        // The shoot date is parsed only when flag column 41 is 1; otherwise both shoot date
        // strings stay empty.
        if (release_data.getInt(41) == 1) isShootDate = true;

        if (isShootDate) {
            // The stored value is split on "/" as month, day, year: "12/31/Y" sets year Y,
            // Calendar month 11 and day 31. Fewer than three parts, or a non-numeric part, throws
            // here.
            String[] shootDateArray = release_data.getString(40).split(Pattern.quote("/"));
            // Any zero part leaves the long form empty, and drawLabeledRows then skips the shoot
            // date row.
            if ((Integer.parseInt(shootDateArray[0])) != 0 && Integer.parseInt(shootDateArray[1]) != 0 && Integer.parseInt(shootDateArray[2]) != 0) {
                Calendar shootDateCal = Calendar.getInstance();
                shootDateCal.set(Integer.parseInt(shootDateArray[2]), Integer.parseInt(shootDateArray[0]) - 1, Integer.parseInt(shootDateArray[1]));
                shootDate = AppUtils.formatLongDate(context, shootDateCal);
                shootDateString = AppUtils.formatShortDate(context, shootDateCal);
            } else shootDate = "";
        }

        // The profile cursor is read without checking moveToFirst, so the profile id in column 24
        // has to exist.
        profile_data.moveToFirst();
        profileName = profile_data.getString(1);
        businessName = profile_data.getString(2);
        if (profile_data.getBlob(4) != null)
            photographerSignatureImage = AppUtils.bytesToBitmap(profile_data.getBlob(4));
        // The logo is decoded only when the release asks for it, so a null logoImage also means
        // "hide the logo".
        if (profile_data.getBlob(3) != null && showLogo)
            logoImage = AppUtils.bytesToBitmap(profile_data.getBlob(3));
        String[][] profileData;
        profileEmail = "";
        profileStreet = "";
        profileCity = "";
        profileState = "";
        profilePostal = "";
        profileCountry = "";
        profilePhone = "";
        // Without the flag every contact field stays empty, so those rows are skipped in the
        // photographer section and written empty into the image metadata.
        if (isModelPhone) {
            profilePhone = profile_data.getString(5);
            profileEmail = profile_data.getString(6);
            profileStreet = profile_data.getString(7);
            profileCity = profile_data.getString(8);
            profileState = profile_data.getString(9);
            profileCountry = countries[profile_data.getInt(10)];
            profilePostal = profile_data.getString(11);
        }

        // Six lines are queued; the three " " entries are non-empty, so drawAlignedLines draws
        // them as blank spacer lines around the payee name and the two account lines.
        if (isPayeeInfo) {
            profilePayeeName = profile_data.getString(12);
            profilePayeeLine1 = profile_data.getString(13);
            profilePayeeLine2 = profile_data.getString(14);
            profilePayeeAccount = profile_data.getString(15);
            profilePayeeRouting = profile_data.getString(16);
            paymentInfoLines.add(0, " ");
            paymentInfoLines.add(1, profilePayeeName);
            paymentInfoLines.add(2, profilePayeeLine1 + "   " + profilePayeeAccount);
            paymentInfoLines.add(3, profilePayeeLine2 + "  " + profilePayeeRouting);
            paymentInfoLines.add(4, " ");
            paymentInfoLines.add(5, " ");
        }

        // Missing template: a template id of -10 ends generation with nothing written. Otherwise
        // AppUtils.selectTemplateId picks a replacement from the stored ids and the count of stock
        // titles, and a second miss also ends generation. Every cursor and the database are closed
        // on both exit paths.
        if (!template_data.moveToFirst()) {
            if (release_data.getInt(1) == -10) {
                db.close();
                release_data.close();
                profile_data.close();
                template_data.close();
                return;
            }
            String[] stockTemplatesTitles = context.getResources().getStringArray(R.array.templates_titles);
            int templateId = AppUtils.selectTemplateId(db.getTemplateIds(), release_data.getInt(1), stockTemplatesTitles.length);

            template_data.close();
            template_data = db.getTemplate(templateId);
            Log.d("ALEXCURSOR", "TempId:new" + template_data);
            if (!template_data.moveToFirst()) {
                db.close();
                release_data.close();
                profile_data.close();
                template_data.close();
                return;
            }
        }

        // Template column 3 lists the template's own tags, column 2 holds the body text and column
        // 4 the type; release column 31 holds the values for those tags.
        String template_tags = template_data.getString(3);
        String documentTagValues = release_data.getString(31);
        String template_type = template_data.getString(4);
        // "minor" enables the guardian block in the owner section; "property" switches the release
        // and owner titles and blanks ethnicity so that row is skipped.
        if (template_type.equals("minor")) {
            isMinor = true;
        }
        if (template_type.equals("property")) {
            isProperty = true;
            ethnicity = "";
        }

        // Label/value pairs for drawLabeledRows; rows with empty or null values are not drawn.
        profileData = new String[][]{
                {context.getResources().getString(R.string.info_name), profileName},
                {context.getResources().getString(R.string.info_phone), profilePhone},
                {context.getResources().getString(R.string.info_email), profileEmail},
                {context.getResources().getString(R.string.info_street_address), profileStreet},
                {context.getResources().getString(R.string.info_city), profileCity},
                {context.getResources().getString(R.string.info_state), profileState},
                {context.getResources().getString(R.string.info_country), profileCountry},
                {context.getResources().getString(R.string.info_postal_code), profilePostal},
        };

        // The property description row is included for every template type and appears only when
        // that text is non-empty.
        String[][] modelData = new String[][]{
                {context.getResources().getString(R.string.info_name), name},
                {context.getResources().getString(R.string.info_phone), phone},
                {context.getResources().getString(R.string.info_email), email},
                {context.getResources().getString(R.string.info_gender), genderDesc},
                {context.getResources().getString(R.string.ethnicity_hint), ethnicity},
                {context.getResources().getString(R.string.info_birthday), birthDate},
                {context.getResources().getString(R.string.info_street_address), street},
                {context.getResources().getString(R.string.info_city), city},
                {context.getResources().getString(R.string.info_state), state},
                {context.getResources().getString(R.string.info_country), country},
                {context.getResources().getString(R.string.info_postal_code), postal},
                {context.getResources().getString(R.string.info_property_description), propertyInfo}
        };

        String[][] witness = {
                {context.getResources().getString(R.string.info_name), witnessName},
                {context.getResources().getString(R.string.info_street_address), witnessStreet},
                {context.getResources().getString(R.string.info_city), witnessCity},
                {context.getResources().getString(R.string.info_state), witnessState},
                {context.getResources().getString(R.string.info_country), witnessCountry},
                {context.getResources().getString(R.string.info_postal_code), witnessPostal}
        };

        String[][] compensation = {
                {context.getResources().getString(R.string.info_amount), amount},
                {context.getResources().getString(R.string.info_tax_id), taxId}
        };

        String[][] shootDateData = {
                {context.getResources().getString(R.string.shoot_date_hint), shootDate}
        };

        // Position order must match metadataKeys, since writeExifMetadata pairs them by index and
        // drops all pairs if the counts differ.
        metadataValues = new String[]{
                template_type,profileName, profilePhone, profileEmail, profileStreet, profileCity, profileState, profileCountry, profilePostal
                , modelFirstName, modelLastName, phone, email, genderDesc, ethnicity, birthDateString, street, city, state, country, postal
                , witnessName, witnessStreet, witnessCity, witnessState, witnessCountry, witnessPostal
                , amount, taxId
                , context.getResources().getString(R.string.NAL_app_title), shootDateString, propertyInfo };

        String[] templateTagsArray;
        String[] templateTextTagValues;
        // Both strings are split with AppUtils.splitWords and paired by index, so the release must
        // provide at least as many values as the template has tags, or the loop below throws.
        templateTagsArray = AppUtils.splitWords(template_tags);
        templateTextTagValues = AppUtils.splitWords(stripLineBreaks(documentTagValues));
        // Twelve fixed tag rows come first, followed by one row per template tag.
        String[][] keyValues = new String[templateTagsArray.length + 12][2];
        keyValues[0][0] = context.getResources().getString(R.string.NAL_property_tag);
        keyValues[0][1] = propertyInfo;
        keyValues[1][0] = context.getResources().getString(R.string.NAL_photographer_business_name_tag);
        keyValues[1][1] = businessName;
        keyValues[2][0] = context.getResources().getString(R.string.NAL_photographer_legal_name_tag);
        keyValues[2][1] = profileName;
        keyValues[3][0] = context.getResources().getString(R.string.NAL_model_name_tag);
        keyValues[3][1] = name;
        keyValues[4][0] = context.getResources().getString(R.string.NAL_phone_tag);
        keyValues[4][1] = phone;
        keyValues[5][0] = context.getResources().getString(R.string.NAL_email_tag);
        keyValues[5][1] = email;
        keyValues[6][0] = context.getResources().getString(R.string.NAL_model_address_tag);
        // Address parts are joined with ", " even when some are empty.
        keyValues[6][1] = street + ", " + city + ", " + state + ", " + country + ", " + postal;
        keyValues[7][0] = context.getResources().getString(R.string.NAL_gender_tag);
        keyValues[7][1] = genderDesc;
        keyValues[8][0] = context.getResources().getString(R.string.NAL_model_date_of_birth_tag);
        keyValues[8][1] = birthDate;
        keyValues[9][0] = context.getResources().getString(R.string.NAL_witness_name_tag);
        keyValues[9][1] = witnessName;
        keyValues[10][0] = context.getResources().getString(R.string.NAL_witness_address_tag);
        keyValues[10][1] = witnessStreet + ", " + witnessCity + ", " + witnessState + ", " + witnessCountry + ", " + witnessPostal;
        keyValues[11][0] = context.getResources().getString(R.string.NAL_date_tag);
        keyValues[11][1] = modelSignDate;

        // Template specific tags fill the array from the end
        for (int i = 0; i < templateTagsArray.length; i++) {
            // The tags fill rows from the end: with 3 template tags the array has 15 rows, and tag
            // 0 lands in row 14, tag 1 in row 13, tag 2 in row 12. Because replaceTokens walks
            // rows in order, the fixed tags are replaced first and the template tags follow,
            // last-listed tag first.
            keyValues[keyValues.length - i - 1][0] = AppUtils.toHashtag(templateTagsArray[i]);
            keyValues[keyValues.length - i - 1][1] = templateTextTagValues[i];
        }

        // The substituted text decides the layout path below: HTML-like runs or plain wrapped
        // lines.
        String text = replaceTokens(template_data.getString(2), keyValues);
        Log.d("ALEXMORGAN", "text:" + text);

        // Cursors and the database are closed before any drawing, so drawing failures cannot leave
        // them open.
        db.close();
        release_data.close();
        profile_data.close();
        template_data.close();

        // create a new document
        try {
            // PDFBox's Android resource loader is initialised before the document and fonts are
            // created.
            PDFBoxResourceLoader.init(context.getApplicationContext());
            document = new PDDocument();

            //create a new page and add it to the document
            float lineSpacing;

            pages = new ArrayList<>();
            // PDPage's default media box is Letter, 612 by 792 points, which the layout numbers
            // below come from.
            pages.add(new PDPage());
            document.addPage(pages.get(0));

            //create fonts
            regularFont = PDType0Font.load(document, context.getAssets().open("NotoSans-hinted/NotoSans-Regular.ttf"));
            // The three faces are loaded from app assets and embedded in this document. drawRuns
            // picks among them by run style; the other helpers use the regular or bold face.
            boldFont = PDType0Font.load(document, context.getAssets().open("NotoSans-hinted/NotoSans-Bold.ttf"));
            italicFont = PDType0Font.load(document, context.getAssets().open("NotoSans-hinted/NotoSans-Italic.ttf"));

            // The first page's stream; startNewPage closes and replaces it for every later page.
            contentStream = new PDPageContentStream(document, pages.get(0));
            //starting coordinate to who create text to be orientation for created page
            PDRectangle mediaBox = pages.get(0).getMediaBox();
            // Line height is one and a half times the font size: 16.5 points for size 11.
            lineSpacing = fontSize * 1.5f;
            layout.lineHeight = lineSpacing;
            float margin = 30;
            // On a 612 by 792 page with a 30-point margin: textWidth 552, leftX 30, topY 762,
            // centerX 306, and with line height 16.5, bottomY is 15 + 49.5 = 64.5. The three-line
            // band below bottomY holds the footer that drawPlainLines writes.
            layout.textWidth = mediaBox.getWidth() - 2 * margin;
            layout.leftX = mediaBox.getLowerLeftX() + margin;
            layout.topY = mediaBox.getUpperRightY() - margin;
            layout.centerX = mediaBox.getWidth() / 2;
            layout.bottomY = mediaBox.getLowerLeftY() + margin / 2 + 3 * layout.lineHeight;
            layout.cursorY = layout.topY;
            pageHeight = mediaBox.getHeight();

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Determines whether the merged single image version of pdf generated
            isPrintSeparateImages = !pref.getBoolean(context.getString(R.string.NAL_pref_save_release_single_image_key), true);

            String[] pdfOrderItems = context.getResources().getStringArray(R.array.pref_document_items_to_order);
            textLines = null;
            // The stored order is split with AppUtils.splitWords. The default joins every item of
            // the resource list, so each section appears once in resource order. Items matching
            // none of the seven entries are ignored, and an item listed twice is drawn twice.
            String pdfOrder = pref.getString(context.getString(R.string.NAL_pref_document_order_key), AppUtils.joinWords(context.getResources().getStringArray(R.array.pref_document_items_to_order)));

            for (String pdfOrderItem : AppUtils.splitWords(pdfOrder)) {
                // Each branch below draws one section at the shared cursor and leaves the cursor
                // under what it drew, so sections stack in the preference order.
                if (pdfOrderItem.equals(pdfOrderItems[0])) {
                    // Add logo
                    if (logoImage != null) {
                        // Drawn with the caption above, and an empty caption still takes up one
                        // line.
                        drawSignatureImage(logoImage, "", logoSize, logoAlignment, true);
                    }
                    // Add payee info
                    if (isPayeeInfo) {
                        // Payee lines follow logoAlignment rather than infoAlignment, so they line
                        // up with the logo.
                        drawAlignedLines(paymentInfoLines);
                    }
                } else if (pdfOrderItem.equals(pdfOrderItems[1])) {
                    // Add release text
                    String releaseTitle;
                    if (isProperty) releaseTitle = context.getResources().getString(R.string.realease_of_property);
                    else releaseTitle = context.getResources().getString(R.string.model_release);

                    // A fresh text object is started at the cursor, then moved one line down for a
                    // gap and one more after the title, with cursorY kept in step with each move.
                    beginTextLine(boldFont);
                    contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                    layout.cursorY -= layout.lineHeight;

                    contentStream.showText(releaseTitle); // ********Add release title***********
                    contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                    layout.cursorY -= layout.lineHeight;

                    // The text counts as markup when it contains both '<' and '>' anywhere; then
                    // runs from parseHtmlRuns are drawn, otherwise plain wrapped lines.
                    if (text.contains("<") && text.contains(">"))
                    {
                        Log.d("HTML", "TextFound");
                        runs = parseHtmlRuns(text, regularFont);
                        // Draw wrapped text
                        drawRuns(runs);
                    } else {
                        textLines = wrapText(text, regularFont);
                        drawWrappedLines(textLines, regularFont);
                    }
                    //********End of adding release section***********
                } else if (pdfOrderItem.equals(pdfOrderItems[2])) {
                    // The page check happens after the gap and before the title, so the title
                    // starts on the new page when space has run out.
                    beginTextLine(boldFont);
                    contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                    layout.cursorY -= (layout.lineHeight * 2);
                    if (layout.cursorY < layout.bottomY) {
                        startNewPage();
                    }
                    //********Add photographer info title***********
                    float photoSectionWidth = fontSize * boldFont.getStringWidth(context.getResources().getString(R.string.photographer_info_section_title)) / 1000;
                    // Title width is the font's width in 1/1000 units scaled by the size: 5000
                    // units at size 11 is 55 points. The x offset shifts by infoAlignment halves
                    // of the free width.
                    contentStream.newLineAtOffset(infoAlignment * (layout.textWidth / 2 - photoSectionWidth / 2), -layout.lineHeight); // Added gap/blank line
                    contentStream.showText(context.getResources().getString(R.string.photographer_info_section_title));
                    layout.cursorY -= layout.lineHeight;
                    if (layout.cursorY < layout.bottomY) {
                        startNewPage();
                    }
                    //********End of adding photographer info title***********

                    //********Add photographer info data***********
                    contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                    drawLabeledRows(profileData);
                    contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                    layout.cursorY -= layout.lineHeight;
                    //********End of adding photographer info data***********

                    //********Add photographer signature***********
                    if (photographerSignatureImage != null) {
                        // The caption goes below the signature and carries the signing date.
                        drawSignatureImage(photographerSignatureImage, (context.getResources().getString(R.string.info_sign) + " " + modelSignDate), signatureSize, infoAlignment, false);
                    }
                    //********End of adding photographer signature***********
                } else if (pdfOrderItem.equals(pdfOrderItems[3])) {
                    //********Add owner info title***********
                    beginTextLine(boldFont);
                    // The owner section title is chosen first, then drawn above the model image
                    // or, without an image, directly as a text line.
                    contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                    layout.cursorY -= layout.lineHeight;

                    String ownerSectionTitle;
                    if (isProperty)
                        ownerSectionTitle = context.getResources().getString(R.string.owner_info_section_title);
                    else
                        ownerSectionTitle = context.getResources().getString(R.string.model_info_section_title);
                    contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                    layout.cursorY -= layout.lineHeight;

                    //********Add model images and  title***********
                    if (modelImage != null) {
                        // Only this call records the model image placement that writeExifMetadata
                        // later stores.
                        drawImageWithCaption(modelImage, ownerSectionTitle, modelSize, infoAlignment, true);
                    } else {
                        // Without an image, only one line of space is needed for the title.
                        if (layout.cursorY - layout.lineHeight < layout.bottomY) {
                            startNewPage();
                        }

                        // Measured in the bold face because the title is shown in bold.
                        float ownerSectionTitleWidth = fontSize * boldFont.getStringWidth(ownerSectionTitle) / 1000;

                        contentStream.newLineAtOffset(infoAlignment * (layout.textWidth / 2 - ownerSectionTitleWidth / 2), 0);
                        contentStream.showText(ownerSectionTitle);

                        contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                        layout.cursorY -= layout.lineHeight;
                    }
                    // Restarts the text object at the current cursor in the regular face before
                    // the rows are drawn.
                    beginTextLine(regularFont);

                    //********Add owner data***********
                    drawLabeledRows(modelData);
                    contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                    layout.cursorY -= layout.lineHeight;
                    //********End of adding owner data***********

                    //********Add owner signature***********
                    if (modelSignatureImage != null) {
                        drawSignatureImage(modelSignatureImage, (context.getResources().getString(R.string.info_sign) + " " + modelSignDate), signatureSize, infoAlignment, false);
                    }
                    //********End of adding owner signature***********

                    //********Add guardian data***********
                    if (isMinor) {
                        // The guardian line needs a non-empty name, and the guardian signature
                        // needs an image; each is checked on its own.
                        beginTextLine(regularFont);
                        if (guardianName.length() > 0) {
                            if (layout.cursorY < layout.bottomY) {
                                startNewPage();
                            }
                            float minorGuardianWidth = fontSize * regularFont.getStringWidth((context.getResources().getString(R.string.info_guardian) + " " + guardianName)) / 1000;
                            // The offset is added to the text object just started at leftX, which
                            // positions the line two lines down from the cursor with the chosen
                            // alignment.
                            contentStream.newLineAtOffset(infoAlignment * (layout.textWidth / 2 - minorGuardianWidth / 2), -2 * layout.lineHeight); // Added gap/blank line
                            layout.cursorY -= 2 * layout.lineHeight;
                            contentStream.showText((context.getResources().getString(R.string.info_guardian) + " " + guardianName));
                            contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                            layout.cursorY -= layout.lineHeight;
                        }

                        if (guardianSignatureImage != null) {
                            drawSignatureImage(guardianSignatureImage, (context.getResources().getString(R.string.guardian_sign_info) + " " + modelSignDate), signatureSize, infoAlignment, false);
                        }
                    }
                    //********End of adding guardian data***********
                } else if (pdfOrderItem.equals(pdfOrderItems[4])) {
                    //********Add witness data***********
                    if (isWitness) {
                        // Witness and compensation blocks share a pattern: move down two lines,
                        // break the page if needed, set bold for the title, then switch back to
                        // regular for the rows.
                        beginTextLine(boldFont);
                        float witnessTitleWidth = fontSize * boldFont.getStringWidth(context.getResources().getString(R.string.witness_info_section_title)) / 1000;
                        contentStream.newLineAtOffset(infoAlignment * (layout.textWidth / 2 - witnessTitleWidth / 2), -2 * layout.lineHeight); // Added gap/blank line
                        layout.cursorY -= 2 * layout.lineHeight;
                        if (layout.cursorY < layout.bottomY) {
                            startNewPage();
                        }
                        // The font is set again because startNewPage restarts the text object in
                        // the regular face.
                        contentStream.setFont(boldFont, fontSize);
                        contentStream.showText(context.getResources().getString(R.string.witness_info_section_title));
                        contentStream.setFont(regularFont, fontSize);
                        drawLabeledRows(witness);
                        contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                        layout.cursorY -= layout.lineHeight;

                        //********Add witness signature***********
                        if (witnessSignatureImage != null) {
                            drawSignatureImage(witnessSignatureImage, (context.getResources().getString(R.string.info_sign) + " " + modelSignDate), signatureSize, infoAlignment, false);
                        }
                        //********End of adding witness signature***********
                    }
                    //********End of adding witness data***********
                } else if (pdfOrderItem.equals(pdfOrderItems[5])) {
                    //********Add compensation data***********
                    if (isCompensation) {
                        // Drawn only when the compensation flag was set; an empty amount or tax id
                        // drops that row.
                        beginTextLine(boldFont);
                        float compensationTitleWidth = fontSize * boldFont.getStringWidth(context.getResources().getString(R.string.compensation)) / 1000;
                        contentStream.newLineAtOffset(infoAlignment * (layout.textWidth / 2 - compensationTitleWidth / 2), -2 * layout.lineHeight); // Added gap/blank line
                        layout.cursorY -= 2 * layout.lineHeight;
                        if (layout.cursorY < layout.bottomY) {
                            startNewPage();
                        }
                        contentStream.setFont(boldFont, fontSize);
                        contentStream.showText(context.getResources().getString(R.string.compensation));
                        contentStream.setFont(regularFont, fontSize);
                        drawLabeledRows(compensation);
                        contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                        layout.cursorY -= layout.lineHeight;
                    }
                    //********End of adding compensation data***********
                }
                // Drawn only when the shoot date flag was set; an empty shoot date leaves only the
                // title.
                if (pdfOrderItem.equals(pdfOrderItems[6])) {
                    //********Add shoot date data***********
                    if (isShootDate) {
                        // Same pattern as the witness and compensation blocks, titled with the
                        // shoot date label.
                        beginTextLine(boldFont);
                        float shootDateWidth = fontSize * boldFont.getStringWidth(context.getResources().getString(R.string.shoot_date_hint)) / 1000;
                        contentStream.newLineAtOffset(infoAlignment * (layout.textWidth / 2 - shootDateWidth / 2), -2 * layout.lineHeight); // Added gap/blank line
                        layout.cursorY -= 2 * layout.lineHeight;
                        if (layout.cursorY < layout.bottomY) {
                            startNewPage();
                        }
                        contentStream.setFont(boldFont, fontSize);
                        contentStream.showText(context.getResources().getString(R.string.shoot_date_hint));
                        contentStream.setFont(regularFont, fontSize);
                        drawLabeledRows(shootDateData);
                        contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                        layout.cursorY -= layout.lineHeight;
                    }
                    //********End of adding shoot date data***********
                }
            }

            //**********Add signing date and lookup line at the page bottom**********
            if (pref.getBoolean(context.getString(R.string.NAL_pref_document_disclaimer_line_key), true)) {
                // The footer is drawn on the last page regardless of where the content ended:
                // drawPlainLines resets the cursor to bottomY. It holds the wrapped signing date
                // text followed by one lookup line.
                String siteLink = context.getResources().getString(R.string.date_info) + " " + modelSignDate;
                textLines = wrapPlainText(siteLink, regularFont);
                // Both inputs are trimmed, so whitespace around the profile name or date does not
                // change the lookup line.
                textLines.add(lookupText(profileName.trim(), modelSignDate.trim()));
                drawPlainLines(textLines, regularFont);
            }

            // PDFBox's endText throws when no text object is open; the empty catch lets this run
            // whether or not one is.
            try {
                contentStream.endText();
            } catch (Exception ex) {
            }
            // The stream is closed before saving so its content is written into the page.
            contentStream.close();

            //PDF Writing to File
            File file = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
            // Output goes to external storage under AppUtils.appFolder/AppUtils.documentsFolder,
            // and mkdirs is called per level.
            file.mkdirs();
            file = new File(file, AppUtils.documentsFolder);
            file.mkdirs();
            // The file name is the id, a space, the title and ".pdf": id 7 with title "Beach"
            // gives "7 Beach.pdf". A second run for the same release overwrites it.
            String fullDocumentPath = file.getAbsolutePath() + "/" + documentId + " " + title + ".pdf";
            document.save(fullDocumentPath);

            // saveDocument to JPEG pages
            if (generationMode == 1) {
                // JPEG output shares the PDF's name without the extension: a folder of per-page
                // images, or one merged image beside the PDF.
                String imageFilePathWithoutExtension = file.getAbsolutePath() + "/" + documentId + " " + title;

                if (isPrintSeparateImages) {
                    saveAsJpegPages(imageFilePathWithoutExtension + "/");
                } else //saving merged single image
                    saveMergedJpeg(imageFilePathWithoutExtension);
            }
            // Closed only after rendering, because the renderers read from the open document.
            document.close();
            // The toast is posted to the UI thread, and only when the context is an Activity and
            // silent is false.
            if (context instanceof Activity && !silent) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.generate_pdf_message) + " " + AppUtils.appFolder + "/" + AppUtils.documentsFolder, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception ex) {
            // Only failures inside this try, from PDF creation through saving, reach here; they
            // are reported and not rethrown.
            if (context instanceof Activity && !silent) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.generate_pdf_message_fail) + "\n" + ex.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            ex.printStackTrace();
        }
    }

    /**
     * Greedy word wrap: the candidate prefix grows to the next space until its measured width
     * exceeds textWidth, then the text up to the last fitting space is emitted and the rest,
     * trimmed, is wrapped again. A single word wider than the line is emitted on its own line.
     * Each source line ends with a marker entry that drawWrappedLines turns into a blank line, so
     * every paragraph is followed by a gap and an empty source line gives only that gap.
     */
    private ArrayList<String> wrapText(String text, PDFont font) throws IOException {
        String line;
        ArrayList<String> textLines;
        textLines = new ArrayList<>();

        // The split uses the platform line separator as a regex; String.split drops trailing empty
        // pieces, so trailing blank lines in the text add no markers.
        String[] rawLines = text.split(System.getProperty("line.separator"));
        for (String rawLine : rawLines) {
            line = rawLine;
            int offset = -1;

            // Example with width room for "aa bb" but not "aa bb cc": offset moves to the space
            // after "bb", the prefix "aa bb cc" overflows, "aa bb" is emitted and "cc" is wrapped
            // next.
            while (line.length() > 0) {
                int spaceIndex = line.indexOf(' ', offset + 1);
                if (spaceIndex < 0) {
                    spaceIndex = line.length();
                }
                String subString = line.substring(0, spaceIndex);
                float size = fontSize * font.getStringWidth(subString) / 1000;
                if (size > layout.textWidth) {
                    // No earlier space fits, so the break falls at the end of this word even
                    // though it overflows.
                    if (offset < 0)// single word too big
                    {
                        offset = spaceIndex;
                    }
                    subString = line.substring(0, offset);
                    textLines.add(subString);
                    line = line.substring(offset).trim();
                    offset = -1;
                } else if (spaceIndex == line.length()) {
                    textLines.add(line);
                    line = "";
                } else {
                    offset = spaceIndex;
                }
            }
            // The marker text cannot be printed as content, because drawWrappedLines treats any
            // line equal to it as a blank line.
            textLines.add("NEWLINENEWLINENEWLINE");  //Stable text is there to represent empty line and manage loops
        }
        return textLines;
    }

    /**
     * Same greedy wrap as wrapText but without blank-line markers; only the footer uses it.
     */
    private ArrayList<String> wrapPlainText(String text, PDFont font) throws IOException {
        String line;
        ArrayList<String> textLines;
        textLines = new ArrayList<>();

        String[] rawLines = text.split(System.getProperty("line.separator"));
        for (String rawLine : rawLines) {
            line = rawLine;

            int offset = -1;
            while (line.length() > 0) {

                int spaceIndex = line.indexOf(' ', offset + 1);
                if (spaceIndex < 0) {
                    spaceIndex = line.length();
                }
                String subString = line.substring(0, spaceIndex);
                float size = fontSize * font.getStringWidth(subString) / 1000;

                if (size > layout.textWidth) {
                    if (offset < 0) {
                        offset = spaceIndex;
                    }
                    subString = line.substring(0, offset);
                    textLines.add(subString);
                    line = line.substring(offset).trim();
                    offset = -1;
                } else if (spaceIndex == line.length()) {
                    textLines.add(line);
                    line = "";
                } else {
                    offset = spaceIndex;
                }
            }
        }
        return textLines;
    }

    /**
     * Each entry moves the text one line down before drawing. Blank-line markers move without a
     * page check; the next real line performs it.
     */
    private void drawWrappedLines(List<String> textLines, PDFont font) throws IOException {
        int lineNumber;
        beginTextLine(font);
        // Draw wrapped text
        for (lineNumber = 0; lineNumber < textLines.size(); lineNumber++) {
            if (textLines.get(lineNumber).equals("NEWLINENEWLINENEWLINE")) {
                contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                layout.cursorY -= layout.lineHeight;
            } else {
                contentStream.newLineAtOffset(0, -layout.lineHeight);
                layout.cursorY -= layout.lineHeight;
                // After a page break the text object starts at the top in the regular face, so the
                // requested face is set again.
                if (layout.cursorY < layout.bottomY) {
                    startNewPage();
                    contentStream.setFont(font, fontSize);
                }
                contentStream.showText(textLines.get(lineNumber));
            }
        }
    }

    /**
     * Rows are applied in order with String.replaceAll. Every key is a regular expression, and a
     * value is inserted as it is, '$' and '\' included. Text inserted by an earlier row can be
     * matched again by a later key.
     */
    private String replaceTokens(String data, String[][] replacement) {
        String mData = data;
        for (String[] aReplacement : replacement) {
            mData = mData.replaceAll(aReplacement[0], Matcher.quoteReplacement(aReplacement[1]));
        }
        return mData;
    }

    /**
     * The string combines a fixed prefix, the trimmed profile name and the signing date, and is
     * returned in the form AppUtils.md5Hex produces.
     */
    private String lookupText(String UID, String signedDate) {
        String sumText = "pa.modelreleaser." + UID + "." + signedDate;
        return AppUtils.md5Hex(sumText);
    }

    /**
     * Order matters: text is ended before the old stream closes, the new page is added and the
     * cursor reset before the new stream opens, and a regular-face text object is started at
     * leftX, topY. Callers drawing bold text must set their font again afterwards.
     */
    private void startNewPage() throws IOException {
        try {
            contentStream.endText();
        } catch (Exception ex) {
        }
        contentStream.close();
        pages.add(new PDPage());
        document.addPage(pages.get(pages.size() - 1));
        layout.cursorY = layout.topY;
        contentStream = new PDPageContentStream(document, pages.get(pages.size() - 1));
        beginTextLine(regularFont);
    }

    private void drawImageWithCaption(Bitmap image, String title, int size, int alignment, boolean above) throws IOException {
        PDImageXObject pdImage = LosslessFactory.createFromImage(document, image);
        float width = 0, height = 0;
        if (pdImage.getWidth() > pdImage.getHeight()) {
            width = size;
            height = pdImage.getHeight() / (pdImage.getWidth() / width);
        } else {
            height = size;
            width = pdImage.getWidth() / (pdImage.getHeight() / height);
        }
        // Check if there is enough space to display image + comment. Otherwise create a new page
        if (layout.cursorY - layout.lineHeight - height < layout.bottomY - 15) {
            startNewPage();
        }
        // Display image caption
        if (above) {
            // With the caption above, an empty title still consumes one line.
            beginTextLine(boldFont);
            if (title.length() > 0) {
                float titleWidth = fontSize * boldFont.getStringWidth(title) / 1000;

                contentStream.newLineAtOffset(alignment * (layout.textWidth / 2 - titleWidth / 2), 0);

                contentStream.showText(title);
            }
            layout.cursorY -= layout.lineHeight;
        }

        // Images must be drawn outside a text object, and PDFBox rejects drawImage while text is
        // open.
        try {
            contentStream.endText();
        } catch (Exception ex) {
        }
        // The cursor before the image is its top edge, measured up from the page bottom.
        imageTop = layout.cursorY;
        // Display image
        layout.cursorY -= height;
        // With centerX 306 and width 240: alignment 0 gives 0 + 30 = 30, 1 gives 186 (centred),
        // and 2 gives 372 - 30 = 342, which ends the image 30 points from the right edge.
        float imageX = alignment * (layout.centerX - width / 2);

        if (alignment == 0) {
            imageX += 30;
        } else if (alignment == 2) {
            imageX -= 30;
        }
        // Remember the image placement for the exif metadata
        this.imageX = imageX;
        // Kept after the page check, so they describe the page the image was actually drawn on.
        imageWidth = width;
        imageHeight = height;
        contentStream.drawImage(pdImage, imageX, layout.cursorY, width, height);

        // A caption below is placed one line under the image's bottom edge, and its width is
        // measured even when the title is empty.
        if (!above) {
            beginTextLine(boldFont);
            layout.cursorY -= layout.lineHeight;
            beginTextLine(boldFont);
            float titleWidth = fontSize * boldFont.getStringWidth(title) / 1000;

            contentStream.newLineAtOffset(alignment * (layout.textWidth / 2 - titleWidth / 2), 0);
            if (title.length() > 0) {
                contentStream.showText(title);
            }
            layout.cursorY -= layout.lineHeight;
        }
    }

    /**
     * Same sizing, page check and placement as drawImageWithCaption but records no placement, so
     * logos and signatures do not affect the image metadata.
     */
    private void drawSignatureImage(Bitmap image, String title, int size, int alignment, boolean above) throws IOException {
        PDImageXObject pdImage = LosslessFactory.createFromImage(document, image);
        float width = 0, height = 0;
        if (pdImage.getWidth() > pdImage.getHeight()) {
            width = size;
            height = pdImage.getHeight() / (pdImage.getWidth() / width);
        } else {
            height = size;
            width = pdImage.getWidth() / (pdImage.getHeight() / height);
        }
        // Check if there is enough space to display image + comment. Otherwise create a new page
        if (layout.cursorY - layout.lineHeight - height < layout.bottomY - 15) {
            startNewPage();
        }
        // Display image caption
        if (above) {
            beginTextLine(boldFont);
            if (title.length() > 0) {
                float titleWidth = fontSize * boldFont.getStringWidth(title) / 1000;

                contentStream.newLineAtOffset(alignment * (layout.textWidth / 2 - titleWidth / 2), 0);

                contentStream.showText(title);
            }
            layout.cursorY -= layout.lineHeight;
        }

        try {
            contentStream.endText();
        } catch (Exception ex) {
        }
        // Display image
        layout.cursorY -= height;
        // Uses the same 0/1/2 alignment arithmetic and 30-point edge inset as the model image.
        float imageX = alignment * (layout.centerX - width / 2);

        if (alignment == 0) {
            imageX += 30;
        } else if (alignment == 2) {
            imageX -= 30;
        }
        contentStream.drawImage(pdImage, imageX, layout.cursorY, width, height);

        if (!above) {
            beginTextLine(boldFont);
            layout.cursorY -= layout.lineHeight;
            beginTextLine(boldFont);
            float titleWidth = fontSize * boldFont.getStringWidth(title) / 1000;

            contentStream.newLineAtOffset(alignment * (layout.textWidth / 2 - titleWidth / 2), 0);
            if (title.length() > 0) {
                contentStream.showText(title);
            }
            layout.cursorY -= layout.lineHeight;
        }
    }

    /**
     * Any open text object is ended, a new one is begun, colour and font are set, and it moves to
     * (leftX, cursorY). In a fresh text object that move is absolute, so earlier relative offsets,
     * including alignment shifts, do not carry over. Colour and fontSize are read on each call, so
     * a temporary change to fontSize takes effect.
     */
    private void beginTextLine(PDFont font) throws IOException {
        try {
            contentStream.endText();
        }
        catch (Exception ex)
        {

        }
        contentStream.beginText();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // The colour preference is read from SharedPreferences on each call, so a change to it
        // applies to the next text object.
        int documentFontColor = pref.getInt(context.getString(R.string.NAL_pref_text_color_key), Color.BLACK);
        // The packed ARGB int is split into 0-255 red, green and blue and alpha is dropped:
        // 0xFF336699 gives 51, 102, 153.
        contentStream.setNonStrokingColor((documentFontColor >> 16) & 0xFF, (documentFontColor >> 8) & 0xFF, documentFontColor & 0xFF);
        contentStream.setFont(font, fontSize);

        contentStream.newLineAtOffset(layout.leftX, layout.cursorY);
    }

    /**
     * Draws "label value" rows one line apart, breaking pages as needed. A row with an empty or
     * null value is skipped completely, label included.
     */
    private void drawLabeledRows(String[][] rowsData) throws IOException {
        // Opens a regular-face text object so the per-row moves below have one to act on.
        beginTextLine(regularFont);
        for (String[] aRowsData : rowsData) {
            if (aRowsData[1] != null && aRowsData[1].length() > 0) {
                String infoText = aRowsData[0] + " " + aRowsData[1];
                // The cursor moves down before each row, and the page check runs before drawing,
                // so a row that would fall below bottomY goes to the top of a new page.
                contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                layout.cursorY -= layout.lineHeight;
                if (layout.cursorY < layout.bottomY) {
                    startNewPage();
                }
                // Restarting the text object puts each row back at leftX, so one row's alignment
                // offset is not added onto the next row's.
                beginTextLine(regularFont);
                float infoWidth = fontSize * regularFont.getStringWidth(infoText) / 1000;

                // Example: a 100-point row with textWidth 552 and infoAlignment 1 starts 226
                // points right of leftX.
                contentStream.newLineAtOffset(infoAlignment * (layout.textWidth / 2 - infoWidth / 2), 0);
                contentStream.showText(infoText);
            }
        }
    }

    /**
     * fontSize is raised by 15% while these lines are drawn, because beginTextLine reads the
     * field; the int cast makes 11 become 12. The line width used for alignment is measured at the
     * stored size.
     */
    private void drawAlignedLines(List<String> lines) throws IOException {
        int storedFontSize = fontSize;

        fontSize = (int) (fontSize * 1.15);

        beginTextLine(regularFont);
        for (String line : lines) {
            // Null or empty lines are skipped, but the " " spacer lines from generatePdf are drawn
            // as blank lines.
            if (line != null && line.length() > 0) {
                contentStream.newLineAtOffset(0, -layout.lineHeight); // Added gap/blank line
                layout.cursorY -= layout.lineHeight;
                if (layout.cursorY < layout.bottomY) {
                    startNewPage();
                }
                beginTextLine(regularFont);
                float infoWidth = storedFontSize * regularFont.getStringWidth(line) / 1000;

                // Aligned by logoAlignment so these lines follow the logo's position.
                contentStream.newLineAtOffset(logoAlignment * (layout.textWidth / 2 - infoWidth / 2), 0);
                contentStream.showText(line);
            }
        }

        // The stored size is put back so later sections use the normal font size.
        fontSize = storedFontSize;
    }

    private void drawPlainLines(List<String> lines, PDFont font) throws IOException {
        // The cursor is reset to bottomY with no page check, so the lines fill the reserved band:
        // with bottomY 64.5 and line height 16.5 they sit at 48, 31.5 and 15.
        layout.cursorY = layout.bottomY;
        beginTextLine(font);
        for (String line : lines) {
            contentStream.newLineAtOffset(0, -layout.lineHeight);
            layout.cursorY -= layout.lineHeight;
            contentStream.showText(line);
        }
    }

    //saving each page into its own file
    private void saveAsJpegPages(String fullDocumentPath) throws IOException {
        // Each page is rendered at scale 1, one pixel per point, so a Letter page becomes 612 by
        // 792 pixels.
        PDFRenderer pdfRenderer = new PDFRenderer(document);
        Bitmap bim;

        // mkdir creates only this last folder; its parent was created before the PDF was saved.
        File filePage = new File(fullDocumentPath);
        filePage.mkdir();
        for (int page = 0; page < document.getNumberOfPages(); page++) {
            // Pages are written as 0.jpg, 1.jpg and so on, at JPEG quality 100, and each bitmap is
            // recycled once its file is written.
            bim = pdfRenderer.renderImage(page, 1, ImageType.RGB);

            // suffix in filename will be used as the file format
            String fileName = fullDocumentPath + "/" + page + ".jpg";

            File f = new File(fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(f);
            bim.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            bim.recycle();
        }
    }

    //saving document into single file
    private void saveMergedJpeg(String fullDocumentPath) throws IOException {
        // All page bitmaps are held in memory together until the merged image is drawn.
        PDFRenderer pdfRenderer = new PDFRenderer(document);
        Bitmap bitmap = null;
        // A folder named by the path without extension is created too; the merged image itself is
        // written beside it with ".jpg" added.
        File filePage = new File(fullDocumentPath);
        filePage.mkdir();

        // merge all images into one bitmap
        int width = 0, totalHeight = 0;
        // The merged width is the widest page and the height the sum of page heights: two Letter
        // pages give 612 by 1584 pixels.
        ArrayList<Bitmap> bmps = new ArrayList<>();
        for (int page = 0; page < document.getNumberOfPages(); page++) {
            bitmap = pdfRenderer.renderImage(page, 1, ImageType.RGB);
            if (bitmap.getWidth() > width)
                width = bitmap.getWidth();
            totalHeight += bitmap.getHeight();
            bmps.add(bitmap);
        }
        // ARGB_8888 uses four bytes per pixel, so the 612 by 1584 example needs about 3.9 MB.
        Bitmap bigBitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bigBitmap);
        int top = 0;
        for (int i = 0; i < bmps.size(); i++) {
            canvas.drawBitmap(bmps.get(i), 0, top, null);
            top += bmps.get(i).getHeight();
        }

        // save the merged bitmap as a jpg image
        fullDocumentPath = fullDocumentPath + ".jpg";
        // The merged image is written first, and its EXIF comment is added to that file
        // afterwards.
        File temporaryFile = new File(fullDocumentPath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(temporaryFile);
            bigBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            // Add image meta information to jpg images
            writeExifMetadata(fullDocumentPath);
        } catch (FileNotFoundException e) {
            // Open or write failures are logged here, not thrown, so generatePdf still reports
            // success.
            Log.e(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Error accessing file: " + e.getMessage());
        } finally {
            // Only the bitmap of the last rendered page is recycled here.
            bitmap.recycle();
        }
    }

    /**
     * method to store EXIF metadata
     *
     * @param fullPathOfJpgImage full path of image file along with acceptable extension
     */
    private void writeExifMetadata(String fullPathOfJpgImage) {
        // The JSON holds every metadata key and value plus the model image's placement figures.
        JSONObject exifMetaJsonObj = new JSONObject();
        String exifMetaJson;

        // check if both the key and value pairs are matching for inserting into exif
        if (metadataKeys.length == metadataValues.length) {
            // If any pair fails, the placement figures are left out but the pairs already added
            // are kept.
            boolean isSuccess = true;
            for (int i = 0; i < metadataKeys.length; i++) {
                try {
                    exifMetaJsonObj.put(metadataKeys[i], metadataValues[i]);
                } catch (JSONException e) {
                    isSuccess = false;
                    Log.e(TAG, "Cannot create exif metadata in JSON format");
                }
            }
            if (isSuccess) {
                try {
                    // The stored figures are derived from the drawn placement: x minus 5, width
                    // plus 10, height times 1.4. For imageTop 500 and height 160 on a 792-point
                    // page, 660 does not exceed 792, so Y is 750. With no model image the defaults
                    // give x 20, Y 0, width 10 and height 0.
                    exifMetaJsonObj.put("modelImagePositionX", imageX - 5);
                    if (imageTop + imageHeight > pageHeight) exifMetaJsonObj.put("modelImagePositionY", 820);
                    else exifMetaJsonObj.put("modelImagePositionY", imageTop * 1.5);
                    exifMetaJsonObj.put("modelImageWidth", imageWidth + 10);
                    exifMetaJsonObj.put("modelImageHeight", imageHeight * 1.4);
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot create exif metadata in JSON format");
                }
            }
            exifMetaJson = exifMetaJsonObj.toString();
        } else {
            // On a length mismatch an empty comment is still written to the file.
            exifMetaJson = "";
            Log.e(TAG, "The key and value array length are not matching. Cannot create image exif metadata");
        }
        try {
            // saveAttributes rewrites the JPEG at this path with the updated user comment.
            ExifInterface exif = new ExifInterface(fullPathOfJpgImage);
            exif.setAttribute(ExifInterface.TAG_USER_COMMENT, exifMetaJson);
            exif.saveAttributes();
            Log.d(TAG, exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
        } catch (IOException e) {
            Log.e(TAG, "Issue in creating exif meta data", e);
        }
    }

    /**
     * Removes every CR and LF. The input must be non-null; it is applied to cursor strings outside
     * the try block, so a null column fails generatePdf there.
     */
    private String stripLineBreaks(String input) {
        return input.replaceAll("\\r|\\n", "");
    }

    /**
     * Each run is drawn as its own line: style 0 bold, 1 italic, everything else regular, so
     * underline runs (2) look plain. Style 3 only moves down a line, without a page check.
     */
    private void drawRuns(List<TextRun> lines) throws IOException {
        PDFont currentFont;
        for (TextRun line : lines) {
            switch (line.getStyle()) {
                case 0:
                    currentFont = boldFont;
                    break;
                case 1:
                    currentFont = italicFont;
                    break;
                default:
                    currentFont = regularFont;
            }
            beginTextLine(currentFont);
            if (line.getStyle() == 3) {
                contentStream.newLineAtOffset(0, -layout.lineHeight);
                layout.cursorY -= layout.lineHeight;
            } else {
                contentStream.newLineAtOffset(0, -layout.lineHeight);
                layout.cursorY -= layout.lineHeight;
                // After a break the new text object is regular, so the run's own face is set
                // again.
                if (layout.cursorY < layout.bottomY) {
                    startNewPage();
                    contentStream.setFont(currentFont, fontSize);
                }
                contentStream.showText(line.getText());
            }
        }
    }

    /**
     * Splits on "</", so after the first piece each piece starts with the rest of a closing tag,
     * then an opening tag and its text. The first tag in a piece sets the style: b 0, i 1, u 2, br
     * 3, anything else 4. Text outside the tags is plain (4). All widths are measured with the
     * font passed in.
     */
    private ArrayList<TextRun> parseHtmlRuns(String releaseText, PDFont font) throws IOException {
        // id holds the style of the current piece and stays -1 only for the first piece, which has
        // no closing-tag remainder to drop.
        String chunk, lowerCaseTag;
        ArrayList<TextRun> lines;
        String[] htmlLines, htmlTags;
        int ofset, id = -1;
        boolean wrapChunk;

        lines = new ArrayList<>();
        // Line breaks are removed first, so only tags and width decide where lines break.
        chunk = stripLineBreaks(releaseText);
        // Example "<b>Title</b> body <i>x</i>" splits into "<b>Title", "b> body <i>x" and "i>".
        // These yield "Title" bold, " body " plain, "x" italic, and nothing for the last piece.
        htmlLines = chunk.split("</");
        for (String string : htmlLines) {
            wrapChunk = true;
            // Drop the rest of the closing tag left over by the split
            if (id != -1) string = string.substring(string.indexOf(">") + 1);
            Log.d("HTMLTEXT2", string);
            // A piece counts as tagged only when it contains both '<' and '>'.
            if (string.contains("<") && string.contains(">")) {
                int tagStart = string.indexOf("<");
                int tagEnd = string.indexOf(">");
                // The tag name is whatever lies between the first '<' and the first '>', trimmed
                // and lowercased, so "<B>" counts as bold and a tag with attributes such as "<b
                // class=x>" falls to style 4.
                lowerCaseTag = string.substring(tagStart + 1, tagEnd).trim().toLowerCase();
                switch (lowerCaseTag) {
                    case "b":
                        id = 0;
                        break;
                    case "i":
                        id = 1;
                        break;
                    case "u":
                        id = 2;
                        break;
                    case "br":
                        id = 3;
                        break;
                    default:
                        id = 4;
                        break;
                }
                // With the tag at the very start, the text after it is kept with that tag's
                // style. A br only moves down a line, and the text after it is plain.
                if (tagStart <= 0) {
                    // A leading br emits one empty style 3 run, which drawRuns turns into a blank
                    // line.
                    if (id == 3) {
                        lines.add(new TextRun("", 3));
                        id = 4;
                    }
                    string = (string.substring(tagEnd + 1)).trim();
                } else {
                    // Plain text before the tag comes first, then the text after the tag in that
                    // tag's style, or plain after a line break.
                    htmlTags = new String[]{string.substring(0, tagStart), (string.substring(tagEnd + 1)).trim()};
                    // For a br in the middle of a piece both parts are plain, and no blank-line
                    // run is emitted.
                    int[] styles = {4, id == 3 ? 4 : id};
                    for (int part = 0; part < htmlTags.length; part++) {
                        String tempString = htmlTags[part];
                        ofset = -1;
                        // Same greedy wrap as wrapText, applied separately to each part with its
                        // own style.
                        while (tempString.length() > 0) {
                            int spaceIndex = tempString.indexOf(' ', ofset + 1);
                            if (spaceIndex < 0) spaceIndex = tempString.length();
                            chunk = tempString.substring(0, spaceIndex);
                            float size = fontSize * font.getStringWidth(chunk) / 1000;
                            if (size > layout.textWidth) {
                                if (ofset < 0)// single word too big
                                    ofset = spaceIndex;
                                chunk = tempString.substring(0, ofset);
                                lines.add(new TextRun(chunk, styles[part]));
                                tempString = tempString.substring(ofset).trim();
                                ofset = -1;
                            } else if (spaceIndex == tempString.length()) {
                                lines.add(new TextRun(tempString, styles[part]));
                                tempString = "";
                            } else ofset = spaceIndex;
                        }
                    }
                    wrapChunk = false;
                }
            } else {
                // Text after a closing tag with no tag of its own is plain.
                id = 4;
                // Such text is trimmed and wrapped as one plain run sequence.
                string = string.trim();
            }
            // Runs for the tag-at-start case and for untagged text use the piece's id; the
            // mid-piece case has already emitted its runs.
            if (wrapChunk) {
                ofset = -1;
                while (string.length() > 0) {
                    int spaceIndex = string.indexOf(' ', ofset + 1);
                    if (spaceIndex < 0) spaceIndex = string.length();
                    chunk = string.substring(0, spaceIndex);
                    float size = fontSize * font.getStringWidth(chunk) / 1000;
                    if (size > layout.textWidth) {
                        if (ofset < 0)// single word too big
                            ofset = spaceIndex;
                        chunk = string.substring(0, ofset);
                        lines.add(new TextRun(chunk, id));
                        string = string.substring(ofset).trim();
                        ofset = -1;
                    } else if (spaceIndex == string.length()) {
                        lines.add(new TextRun(string, id));
                        string = "";
                    } else ofset = spaceIndex;
                }
            }
        }
        return lines;
    }

    /**
     * All values are PDF points with y measured up from the page bottom. cursorY is the vertical
     * position of the current text line; every drawing helper lowers it and startNewPage resets it
     * to topY.
     */
    private class PageLayout {
        float lineHeight;
        float textWidth;
        float leftX;
        float topY;
        float centerX;
        float bottomY;
        float cursorY;
    }
}
