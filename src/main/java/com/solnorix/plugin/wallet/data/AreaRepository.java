/*
 * Gives access to a bundled area database. On first use it copies the SQLite file from assets into
 * the app's database directory, then opens it once and keeps the handle in a lazily created
 * singleton. getRootAreas returns rows with no parent code, and getChildAreas returns rows whose
 * parent code matches the given code, each mapped to an Area.
 */
package com.solnorix.plugin.wallet.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.solnorix.plugin.wallet.entity.Area;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明: 地区仓库
 */
public class AreaRepository {
    /**
     * Opened on the first query and never closed; every caller of the singleton shares it.
     */
    private SQLiteDatabase database;
    private static AreaRepository instance;

    public static AreaRepository getInstance() {
        if (instance == null) {
            synchronized (AreaRepository.class) {
                if (instance == null) {
                    instance = new AreaRepository();
                }
            }
        }
        return instance;
    }

    private AreaRepository() {
    }

    /**
     * Copies the bundled asset only when the target file is missing, so an existing file is never
     * refreshed from assets. After an IOException the partial file is deleted, so opening it fails
     * now and the next call copies the asset again.
     */
    private void openDatabase(Context context) {
        // Later calls reuse the open handle, so the file check and copy run at most once per
        // successful open.
        if (database != null) {
            return;
        }

        String path = context.getDatabasePath("wallet_region_1.db").getPath();
        File file = new File(path);
        // 首次使用时把 assets 中的地区库复制到应用私有数据库目录
        if (!file.exists()) {
            try {
                File fileParent = file.getParentFile();
                // The databases directory may not exist yet on a fresh install, and
                // FileOutputStream does not create parent directories.
                if (!fileParent.exists()) {
                    fileParent.mkdirs();
                }

                FileOutputStream output = new FileOutputStream(path);
                InputStream input = null;
                try {
                    input = context.getAssets().open("area_20171113.db");
                    // Copies in 1 KB chunks until read() returns -1.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = input.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                    }
                } finally {
                    if (input != null) {
                        input.close();
                    }
                    // The output stream is closed even when opening the asset fails.
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }

        // Unlike openOrCreateDatabase, this leaves no empty file behind when the copy failed.
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public List<Area> getRootAreas(@NonNull Context context) {
        openDatabase(context);

        List<Area> areaList = new ArrayList<>();
        // Root areas are the rows whose parent_code is NULL. Their Area objects get a code and a
        // name but no parent code.
        Cursor cursor = database.rawQuery("SELECT * FROM areas WHERE parent_code IS NULL", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int code = cursor.getInt(cursor.getColumnIndex("code"));
            Area subArea = new Area();
            subArea.setCode(code);
            subArea.setName(name);
            areaList.add(subArea);
        }
        cursor.close();

        return areaList;
    }

    public List<Area> getChildAreas(@NonNull Context context, int code) {
        openDatabase(context);

        List<Area> areaList = new ArrayList<>();
        // The code is inserted as a quoted literal, so code 11 yields parent_code = '11'. Each
        // child Area records the given code as its parent.
        Cursor cursor = database.rawQuery("SELECT * FROM areas WHERE parent_code = '" + code + "'", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            int subCode = cursor.getInt(cursor.getColumnIndex("code"));
            Area subArea = new Area();
            subArea.setCode(subCode);
            subArea.setName(name);
            subArea.setParentCode(code);
            areaList.add(subArea);
        }
        cursor.close();

        return areaList;
    }
}
