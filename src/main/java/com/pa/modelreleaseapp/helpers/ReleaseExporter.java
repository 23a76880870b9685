/*
 * Exports the releases, profiles, contacts and calendar tables of the "modelReleaser" database
 * with SQLiteToExcel to database.xls in the app's data folder on external storage, then offers the
 * file through a share chooser. The exclusion list drops columns by name, the mapping gives tables
 * and columns display names, and a custom formatter rewrites date stamps and 0/1 flags before they
 * are written. The export reports through callbacks: onStart creates the progress dialog that
 * onCompleted and onError dismiss, so it relies on onStart running first.
 */
package com.pa.modelreleaseapp.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ajts.androidmads.library.SQLiteToExcel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReleaseExporter{
    /**
     * Shared by the export callbacks: created in onStart and dismissed in onCompleted or onError.
     */
    private MaterialDialog progressDialog;
    public void exportToExcel(final Context context){
        // These names must match tables in the database; the mapping below gives each one its
        // display name.
        List<String> tables = new ArrayList<String>();
        tables.add("releases");
        tables.add("profiles");
        tables.add("contacts");
        tables.add("calendar");

        //what columns to exclude
        List<String> exclusions = new ArrayList<String>();
        // Plain column names without a table prefix, grouped as release columns, then profile,
        // contact and calendar columns.
        exclusions.add("release_id");
        exclusions.add("image");
        exclusions.add("model_sign");
        exclusions.add("guardian_sign");
        exclusions.add("witness_sign");
        exclusions.add("custom_fields_values");
        exclusions.add("edit_template_id");
        exclusions.add("model_year");
        exclusions.add("model_month");
        exclusions.add("template_id");
        exclusions.add("model_day");
        exclusions.add("use_extra_info");

        exclusions.add("profile_id");
        exclusions.add("profile_signature");
        exclusions.add("logo");

        exclusions.add("contact_id");
        exclusions.add("contact_image");
        exclusions.add("raw_contact_id");

        exclusions.add("event_id");
        exclusions.add("google_id");

        //column names for the sheet
        HashMap<String, String> mapping = new HashMap<String, String>();
        //tables
        mapping.put("releases", "Releases Table");
        mapping.put("profiles", "Profiles Table");
        mapping.put("contacts", "Contacts Table");
        mapping.put("calendar", "Events Table");

        // Keys are raw column names, so several columns from different tables share a display
        // name, for example profile_name and contact_name both become "Name".
        mapping.put("name", "Name");
        mapping.put("model_name", "Model's Name");
        mapping.put("model_phone", "Model's Phone");
        mapping.put("model_email", "Model's Email");
        mapping.put("model_street", "Model's Street");
        mapping.put("model_city", "Model's City");
        mapping.put("model_state", "Model's State");
        mapping.put("model_country", "Model's Country");
        mapping.put("model_postal_code", "Model's Postal Code");
        mapping.put("model_gender", "Model's Gender");
        mapping.put("guardian_name", "Guardian's Name");
        mapping.put("witness_name", "Witness Name");
        mapping.put("witness_street", "Witness Street");
        mapping.put("witness_city", "Witness City");
        mapping.put("witness_state", "Witness State");
        mapping.put("witness_postal_code", "Witness Postal Code");
        mapping.put("property_info", "Property Info");
        mapping.put("date_stamp", "Date");
        mapping.put("use_logo", "Incluse Logo");
        mapping.put("use_header", "Incluse Company Hedear");
        mapping.put("use_witness", "Incluse Witness");
        mapping.put("use_extra_info", "Incluse Extra Photographer's Info");
        mapping.put("include_compensation", "Incluse Compensation");
        mapping.put("include_shoot_date", "Incluse Shoot Date");
        mapping.put("witness_country", "Witness Country");

        mapping.put("ethnicity", "Ethnicity");
        mapping.put("amount", "Amount");
        mapping.put("tax_id", "Tax ID");
        mapping.put("shoot_date", "Date of shooting");

        mapping.put("profile_name", "Name");
        mapping.put("profile_business", "Business Name");
        mapping.put("profile_phone", "Phone");
        mapping.put("profile_email", "Email");
        mapping.put("profile_street", "Street");
        mapping.put("profile_city", "City");
        mapping.put("profile_state", "State");
        mapping.put("profile_country", "Country");
        mapping.put("preofile_postal", "Postal Code");
        mapping.put("company_name", "Company Name");
        mapping.put("company_email", "Company Email");
        mapping.put("company_site", "Company Website");
        mapping.put("company_phone", "Company Phone");
        mapping.put("company_address", "Company Address");


        mapping.put("contact_name", "Name");
        mapping.put("contact_phone", "Phone");
        mapping.put("contact_email", "Email");
        mapping.put("contact_street", "Street");
        mapping.put("contact_city", "City");
        mapping.put("contact_state", "State");
        mapping.put("contact_country", "Country");
        mapping.put("contact_postal_code", "Postal Code");
        mapping.put("contact_gender", "Gender");

        mapping.put("title", "Title");
        mapping.put("starting_day", "Day of Month");
        mapping.put("starting_month", "Month");
        mapping.put("starting_year", "Year");
        mapping.put("starting_hour", "Hour");
        mapping.put("starting_minute", "Minute");
        mapping.put("location", "Location");
        mapping.put("fee_collected", "Fee Collected");
        mapping.put("tax_rate", "Tax Rate");
        mapping.put("notes", "Notes");


        File dirFile = new File(Environment.getExternalStorageDirectory(), AppUtils.appFolder);
        dirFile.mkdirs();
        // Both folders are created if absent; the export writes into rowSubDir.
        final File rowSubDir = new File(dirFile, AppUtils.dataFolder);
        rowSubDir.mkdirs();
        SQLiteToExcel excel = new SQLiteToExcel(context.getApplicationContext(), "modelReleaser", rowSubDir.getAbsolutePath());
        excel.setExcludeColumns(exclusions);
        excel.setPrettyNameMapping(mapping);

        //apply special formatters
        excel.setCustomFormatter(new SQLiteToExcel.ExportCustomFormatter() {
            @Override
            public String process(String columnName, String value) {
                //timestamp and booleans customization
                if(columnName.equals("date_stamp")){
                    try {
                        Long ts = Long.valueOf(value);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(ts);
                        String outputPattern = "yyyy-MM-dd HH:mm";
                        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());
                        return outputFormat.format(calendar.getTime());
                    }catch (Exception e){
                        // The stamp is stored as "<long date>T<time>" text, shown as the PDF shows it.
                        return value == null ? "" : value.replace('T', ' ');
                    }
                }else if(columnName.equals("use_logo") || columnName.equals("use_header") || columnName.equals("use_extra_info") || columnName.equals("include_compensation") || columnName.equals("include_shoot_date")){
                    try{
                        // "1" becomes "yes" and any other number, such as "0" or "2", becomes
                        // "no"; a null or non-numeric value becomes an empty cell after the stack
                        // trace is printed.
                        return (Integer.valueOf(value) == 1 ? "yes" : "no");
                    }catch (Exception e){e.printStackTrace(); return "";}
                }
                // All other columns are written unchanged.
                return value;
            }
        });

        excel.exportSpecificTables(tables, "database.xls", new SQLiteToExcel.ExportListener() {
            @Override
            public void onStart() {progressDialog = AppUtils.showProgress(context, "exporting");}

            @Override
            public void onCompleted(String filePath) {
                progressDialog.dismiss();
                File f = new File(filePath);
                // If the reported path does not exist, the file is looked for in rowSubDir; if
                // neither exists, the dialog closes with no message or share prompt.
                if(!f.exists()){
                    f = new File(rowSubDir, "database.xls");
                }
                if(f.exists()){
                    Toast.makeText(context, "Saved on: " + f.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("application/vnd.ms-excel");
                    // The file goes out as a content URI from GenericFileProvider, shared as an
                    // Excel file through a chooser.
                    share.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getFileUri(context, f));
                    context.startActivity(Intent.createChooser(share, "What to do with database.xls"));
                }
            }

            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                // The error text is shown with the exception message and the stack trace is
                // printed.
                Toast.makeText(context, "Error, +" + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });
    }

}
