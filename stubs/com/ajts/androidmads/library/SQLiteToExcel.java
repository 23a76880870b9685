// Stand-in for the SQLiteToExcel library (com.ajts.androidmads, not served): writes the chosen
// tables of an app database into an .xls workbook, one sheet a table, through the served Apache
// POI.
package com.ajts.androidmads.library;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteToExcel {

    public interface ExportListener {
        void onStart();

        void onCompleted(String filePath);

        void onError(Exception e);
    }

    public interface ExportCustomFormatter {
        String process(String columnName, String value);
    }

    private final Context context;
    private final String databaseName;
    private final String exportPath;
    private List<String> excludeColumns = new ArrayList<>();
    private HashMap<String, String> prettyNameMapping = new HashMap<>();
    private ExportCustomFormatter customFormatter;

    public SQLiteToExcel(Context context, String databaseName, String exportPath) {
        this.context = context;
        this.databaseName = databaseName;
        this.exportPath = exportPath;
    }

    public void setExcludeColumns(List<String> excludeColumns) {
        this.excludeColumns = excludeColumns;
    }

    public void setPrettyNameMapping(HashMap<String, String> prettyNameMapping) {
        this.prettyNameMapping = prettyNameMapping;
    }

    public void setCustomFormatter(ExportCustomFormatter customFormatter) {
        this.customFormatter = customFormatter;
    }

    /**
     * The export runs synchronously on the calling thread here, and onCompleted or onError is
     * called before this method returns. The library instead runs the export on a new thread and
     * posts the callbacks back through a Handler.
     */
    public void exportSpecificTables(List<String> tables, String fileName, ExportListener listener) {
        listener.onStart();
        File file = new File(exportPath, fileName);
        SQLiteDatabase database = null;
        try (HSSFWorkbook workbook = new HSSFWorkbook()) {
            database = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            for (String table : tables) {
                writeTable(database, table, workbook.createSheet(table));
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                workbook.write(out);
            }
        } catch (Exception e) {
            listener.onError(e);
            return;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        listener.onCompleted(file.getAbsolutePath());
    }

    private void writeTable(SQLiteDatabase database, String table, Sheet sheet) {
        try (Cursor cursor = database.rawQuery("select * from " + table, null)) {
            List<Integer> columns = new ArrayList<>();
            Row header = sheet.createRow(0);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                if (excludeColumns.contains(name)) {
                    continue;
                }
                String pretty = prettyNameMapping.get(name);
                header.createCell(columns.size()).setCellValue(pretty != null ? pretty : name);
                columns.add(i);
            }
            int rowIndex = 1;
            while (cursor.moveToNext()) {
                Row row = sheet.createRow(rowIndex++);
                for (int c = 0; c < columns.size(); c++) {
                    int i = columns.get(c);
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        continue;
                    }
                    String value = cursor.getString(i);
                    if (customFormatter != null) {
                        value = customFormatter.process(cursor.getColumnName(i), value);
                    }
                    row.createCell(c).setCellValue(value);
                }
            }
        }
    }
}
