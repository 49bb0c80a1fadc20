/*
 * Keeps a local SQLite store of templates, their components and their texts, filled once from a
 * database file bundled in the app's assets. getInstance stores an absolute path in the shared
 * static databasePath and builds a helper, whose constructor opens the database at once. On first
 * creation onCreate builds three tables, copies the asset to a scratch file and calls
 * importTemplates. That method attaches the copy, rescales every non-USER template to the current
 * screen and inserts it through the same insert methods callers use, passing in the open database.
 * The other methods query, update or delete rows, read the columns by index and close the database
 * after each call.
 */
package com.torrolin.storymaker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.DisplayMetrics;
import android.util.Log;

import app.media.DeviceUtils;
import app.media.ImageUtils;
import app.model.ComponentInfo;
import app.model.TemplateInfo;
import app.model.TextInfo;
import app.resources.AppErrorLogger;
import app.resources.FontUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

//.db to be imported from assets
public class StoryMakerDatabase extends SQLiteOpenHelper
{
    /**
     * Kept for the asset manager, the database folder, the package name in the path filters and
     * the Activity cast in importTemplates.
     */
    private Context context;
    /**
     * Static and shared by all instances: getInstance writes it just before each construction, and
     * the constructor hands it to SQLiteOpenHelper as the database name.
     */
    private static String databasePath = "";

    /**
     * Version 1 with no cursor factory. The name is whatever databasePath holds at this moment, so
     * build through getInstance, which sets it first.
     */
    public StoryMakerDatabase(Context context)
    {
        super(context, databasePath, null, 1);
        // The field must be set before the open on the next line, because onCreate and
        // importTemplates read context while the open is still running.
        this.context = context;
        // Opening here forces onCreate, and with it the asset import, to run inside the
        // constructor on first use. That first run needs an Activity context because
        // importTemplates casts it. With any other context the cast throws out of here, and the
        // database is created on a later open.
        this.getReadableDatabase();
    }

    /**
     * Runs inside the helper's onCreate transaction with a fresh copy of the asset at filePath. It
     * commits the new tables, attaches the copy as TEMP1 and copies each non-USER template with
     * its non-image components, the images inside its shapes and its texts. Sizes and positions
     * are rescaled to this screen, then it commits, detaches and begins a new transaction.
     * SQLExceptions are printed and not rethrown, and any other exception leaves the method. Every
     * path returns false.
     */
    private boolean importTemplates(SQLiteDatabase database, String filePath)
    {
        /*screen width--------------*/

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Screen size in raw pixels from the display metrics of the Activity's window.
        int width = dm.widthPixels;
        // The usable height is 100dp shorter than the display. For example, on a 2340-pixel-high
        // screen where dpToPx returns 275, height becomes 2065.
        int height = dm.heightPixels - DeviceUtils.dpToPx(context, 100.0f);

        // Static fields, so this sets the screen size for all other code that reads FontUtils.
        FontUtils.screenWidth = width;
        FontUtils.screenHeight = height;

        // Screen width relative to 1080 pixels, used here only for texture progress. At 720 pixels
        // wide it is 0.6667, at 1080 it is exactly 1.
        float scaleX = width/1080f;

        // Passed to calculateScaledSize and not read again in this method.
        AppErrorLogger errorLogger = new AppErrorLogger();

        // Only entries 0 and 1 of the result are used. Each is truncated to an int and becomes the
        // target width and height for the per-template scale factors below.
        float[] viewDimension = ImageUtils.calculateScaledSize(9,16,width,height,errorLogger);

        try
        {
            // ATTACH cannot run inside the transaction opened for onCreate
            database.setTransactionSuccessful();
            database.endTransaction();

            database.execSQL("ATTACH DATABASE '" + filePath + "' AS TEMP1");
            database.beginTransaction();

            try
            {

                // TEMP1 is the attached asset copy. USER templates in it are skipped, so only
                // bundled ones are imported.
                String query = "SELECT  * FROM TEMP1.TEMPLATES WHERE TYPE!='USER' ;";

                Cursor importCursor = database.rawQuery((query), null);
                // Checking getCount first means an empty table skips the loop body entirely, since
                // do-while would otherwise read one row.
                if (importCursor != null && importCursor.getCount() > 0 && importCursor.moveToFirst())
                {
                    do
                    {


                        TemplateInfo temp = new TemplateInfo();

                        // The asset's own id. It is used only to find this template's children in
                        // TEMP1. The local row gets a fresh id from insertTemplate.
                        temp.setTemplateId(importCursor.getInt(0));
                        temp.setThumbUri(importCursor.getString(1));
                        temp.setFrameUri(importCursor.getString(2));
                        temp.setType(importCursor.getString(3));
                        temp.setResAddress(importCursor.getString(4));
                        temp.setBgType(importCursor.getString(5));

                        // The template's stored size in its own units, fed to getScaleFactors
                        // together with the target view size.
                        int database_width = importCursor.getInt(6);
                        int database_height = importCursor.getInt(7);

                        // scale_x and scale_y from here apply to every size, position and margin
                        // of this template, its components, its shape images and its texts.
                        float[] scalesXY = FontUtils.getScaleFactors((int) viewDimension[0],(int) viewDimension[1],database_width,database_height);

                        float scale_x = scalesXY[0];
                        float scale_y = scalesXY[1];



                        // Sizes are scaled and then truncated by the int casts below. For example,
                        // a stored width of 1080 with scale_x 0.6 becomes 648.
                        float temp_width = importCursor.getInt(6)*scale_x;
                        float temp_height = importCursor.getInt(7)*scale_y;

                        temp.setWidth((int)temp_width);
                        temp.setHeight((int)temp_height);


                        // Texture progress uses the screen-wide scaleX, not the template's
                        // scale_x. A stored 30.0 at 720 pixels wide becomes (int) 20.0 = 20.
                        int texture_progress = (int) (importCursor.getFloat(8) * scaleX);// get texture progress

                        temp.setTextureProgress(texture_progress);

                        temp.setIsSquare(importCursor.getInt(9));
                        temp.setBlurProgress(importCursor.getInt(10));
                        // In the asset's TEMPLATES row, columns 11 to 14 hold the four extra
                        // fields. The local table has FILTER_TYPE and FILTER_SEEKVALUE at 11 and
                        // 12, so imported templates keep whatever filter values TemplateInfo
                        // starts with.
                        temp.setFieldOne(importCursor.getInt(11));
                        temp.setFieldTwo(importCursor.getInt(12));
                        temp.setFieldThree(importCursor.getString(13));
                        temp.setFieldFour(importCursor.getString(14));

                        // Inserted through the open onCreate database so it joins the import
                        // transaction. The returned local id links every child row written below.
                        long id = insertTemplate(temp, database);

                        // IMAGE rows are left out because images belong to shapes and are copied
                        // in the nested loop, keyed by the shape's id.
                        String components_query = "SELECT * FROM TEMP1.COMPONENT_INFO WHERE TEMPLATE_ID=" + temp.getTemplateId() + " " +
                                "AND TYPE!='IMAGE'";
                        Cursor componentCursor = database.rawQuery(components_query, null);
                        if (componentCursor != null && componentCursor.getCount() > 0 && componentCursor.moveToFirst())
                        {
                            do
                            {
                                ComponentInfo stcTemp = new ComponentInfo();
                                // Not written by insertComponent, which lets SQLite assign
                                // COMP_ID. The value matters only for this in-memory object.
                                stcTemp.setCompId(componentCursor.getInt(0));


                                // Positions stay floats after scaling, while width, height and
                                // margins are cast to int, dropping any fraction.
                                float pos_x = componentCursor.getFloat(2)*scale_x;
                                float pos_y = componentCursor.getFloat(3)*scale_y;

                                float comp_width = componentCursor.getInt(4)*scale_x;
                                float comp_height = componentCursor.getInt(5)*scale_y;

                                stcTemp.setPosX(pos_x);
                                stcTemp.setPosY(pos_y);

                                stcTemp.setWidth((int)comp_width);
                                stcTemp.setHeight((int)comp_height);

                                // Rotations and the column-19 scale are angles or ratios, so they
                                // are copied unscaled.
                                stcTemp.setRotation(componentCursor.getFloat(6));
                                stcTemp.setYRotation(componentCursor.getFloat(7));
                                stcTemp.setResId(componentCursor.getString(8));
                                stcTemp.setType(componentCursor.getString(9));
                                stcTemp.setOrder(componentCursor.getInt(10));
                                stcTemp.setStcColor(componentCursor.getInt(11));
                                stcTemp.setStcOpacity(componentCursor.getInt(12));
                                stcTemp.setIsUnlocked(componentCursor.getInt(13));

                                // Margins use the same template factors as sizes. For example, 100
                                // with scale_x 0.6667 becomes (int) 66.67 = 66.
                                int left_margin = (int) (componentCursor.getInt(14) *  scale_x);
                                int top_margin = (int) (componentCursor.getInt(15) * scale_y);

                                stcTemp.setLeftMargin(left_margin);

                                stcTemp.setTopMargin(top_margin);
                                stcTemp.setColorType(componentCursor.getString(16));
                                stcTemp.setStcHue(componentCursor.getInt(17));
                                stcTemp.setEditable(componentCursor.getString(18));
                                // Asset component rows end with SCALE_XY at 19 and the four extra
                                // fields at 20 to 23. Local rows have FILTER_TYPE and
                                // FILTER_SEEKVALUE at 20 and 21, so filter values are not copied.
                                stcTemp.setScaleXy(componentCursor.getFloat(19));
                                stcTemp.setFieldOne(componentCursor.getInt(20));
                                stcTemp.setFieldTwo(componentCursor.getInt(21));
                                stcTemp.setFieldThree(componentCursor.getString(22));
                                stcTemp.setFieldFour(componentCursor.getString(23));



                                // Debug output at error level, logged for every imported
                                // component.
                                Log.e("type component",componentCursor.getString(9)+" ,"+componentCursor.getInt(0));
                                // Relinks the component from the asset's template id to the local
                                // one returned above.
                                stcTemp.setTemplateId((int) id);
                                // Kept because images inside this shape must point at the shape's
                                // new local id, not at its asset id.
                                long compID = insertComponent(stcTemp, database);

                                Log.e("shape is",""+componentCursor.getString(9));

                                // Only SHAPE components own image rows, so other types skip the
                                // nested query.
                                if (componentCursor.getString(9).equals("SHAPE"))
                                {
                                    // images inside a shape store the shape's component id as TEMPLATE_ID
                                    String componentImageQuery = "SELECT * FROM TEMP1.COMPONENT_INFO WHERE TEMPLATE_ID="
                                            + componentCursor.getString(0)
                                            + " AND TYPE='IMAGE'";
                                    // Nested cursor on the same database while componentCursor is
                                    // still open on its current row.
                                    Cursor cursorShapeImage = database.rawQuery(
                                            componentImageQuery, null);
                                    if (cursorShapeImage != null
                                            && cursorShapeImage.getCount() > 0
                                            && cursorShapeImage.moveToFirst())
                                    {
                                        do
                                        {
                                            ComponentInfo shapeImageTemp = new ComponentInfo();
                                            shapeImageTemp.setCompId(cursorShapeImage
                                                    .getInt(0));

                                            // The same template factors apply, so an image keeps
                                            // its place relative to its shape after rescaling.
                                            float image_pos_x = cursorShapeImage.getFloat(2);
                                            float image_pos_y = cursorShapeImage.getFloat(3);

                                            float image_comp_width = cursorShapeImage.getInt(4)*scale_x;
                                            float image_comp_height = cursorShapeImage.getInt(5)*scale_y;

                                            image_pos_x = image_pos_x*scale_x;
                                            image_pos_y = image_pos_y*scale_y;

                                            shapeImageTemp.setPosX(image_pos_x);
                                            shapeImageTemp.setPosY(image_pos_y);

                                            shapeImageTemp.setWidth((int)image_comp_width);
                                            shapeImageTemp.setHeight((int)image_comp_height);

                                            shapeImageTemp
                                                    .setRotation(cursorShapeImage.getFloat(6));
                                            shapeImageTemp.setYRotation(cursorShapeImage
                                                    .getFloat(7));
                                            shapeImageTemp.setResId(cursorShapeImage
                                                    .getString(8));
                                            shapeImageTemp.setType(cursorShapeImage
                                                    .getString(9));
                                            shapeImageTemp.setOrder(cursorShapeImage
                                                    .getInt(10));
                                            shapeImageTemp.setStcColor(cursorShapeImage
                                                    .getInt(11));
                                            shapeImageTemp.setStcOpacity(cursorShapeImage
                                                    .getInt(12));
                                            shapeImageTemp.setIsUnlocked(cursorShapeImage
                                                    .getInt(13));

                                            int left_margin_image = (int)(cursorShapeImage.getInt(14)*scale_x);
                                            int top_margin_image =  (int)(cursorShapeImage.getInt(15)*scale_y);

                                            shapeImageTemp.setLeftMargin(left_margin_image);
                                            shapeImageTemp.setTopMargin(top_margin_image);

                                            shapeImageTemp.setColorType(cursorShapeImage
                                                    .getString(16));
                                            shapeImageTemp.setStcHue(cursorShapeImage
                                                    .getInt(17));
                                            shapeImageTemp.setEditable(cursorShapeImage.getString(18));
                                            shapeImageTemp.setScaleXy(cursorShapeImage.getFloat(19));

                                            shapeImageTemp.setFieldOne(cursorShapeImage.getInt(20));
                                            shapeImageTemp.setFieldTwo(cursorShapeImage.getInt(21));
                                            shapeImageTemp.setFieldThree(cursorShapeImage.getString(22));
                                            shapeImageTemp.setFieldFour(cursorShapeImage.getString(23));

                                            Log.e("type component image",cursorShapeImage.getString(9)+" ,"+cursorShapeImage.getInt(0));


                                            // Replaces the link to the asset's shape id with the
                                            // shape's local COMP_ID. deleteTemplate and
                                            // getShapeImagePaths follow this link.
                                            shapeImageTemp.setTemplateId((int) compID);

                                            insertComponent(shapeImageTemp, database);

                                        }
                                        while (cursorShapeImage.moveToNext());

                                    }
                                    // Closed once per shape, after all of that shape's images are
                                    // inserted.
                                    cursorShapeImage.close();

                                }

                            }
                            while (componentCursor.moveToNext());
                        }
                        // Closed before the text query for the same template.
                        componentCursor.close();

                        // texts
                        String textQuery = "SELECT * FROM TEMP1.TEXT_INFO WHERE TEMPLATE_ID='"
                                + temp.getTemplateId() + "'";
                        // Text rows are not filtered by type. Every text of the asset template is
                        // copied.
                        Cursor textCursor = database.rawQuery(textQuery, null);
                        if (textCursor != null && textCursor.getCount() > 0
                                && textCursor.moveToFirst())
                        {

                            do
                            {
                                TextInfo textTemp = new TextInfo();

                                textTemp.setTextId(textCursor.getInt(0));
                                // Overwritten with the local template id before the insert below.
                                textTemp.setTemplateId(textCursor.getInt(1));
                                textTemp.setText(textCursor.getString(2));
                                textTemp.setFontName(textCursor.getString(3));
                                textTemp.setTextColor(textCursor.getInt(4));
                                textTemp.setTextAlpha(textCursor.getInt(5));
                                textTemp.setShadowColor(textCursor.getInt(6));
                                textTemp.setShadowProg(textCursor.getInt(7));
                                textTemp.setBgDrawable(textCursor.getString(8));
                                textTemp.setBgColor(textCursor.getInt(9));
                                textTemp.setBgAlpha(textCursor.getInt(10));


                                // Text positions and sizes get the same per-template factors as
                                // components. For example, an x of 540 with scale_x 0.6667 becomes
                                // 360.0.
                                float text_x_pos =  textCursor.getFloat(11);
                                float text_y_pos =  textCursor.getFloat(12);

                                float text_width = textCursor.getInt(13)*scale_x;
                                float text_height = textCursor.getInt(14)*scale_y;

                                text_x_pos = text_x_pos*scale_x;
                                text_y_pos = text_y_pos*scale_y;

                                textTemp.setPosX(text_x_pos);
                                textTemp.setPosY(text_y_pos);

                                textTemp.setWidth((int)text_width);
                                textTemp.setHeight((int)text_height);


                                // Rotation is an angle and stays unscaled, like component
                                // rotation.
                                textTemp.setRotation(textCursor.getFloat(15));
                                textTemp.setType(textCursor.getString(16));
                                textTemp.setOrder(textCursor.getInt(17));
                                textTemp.setIsUnlocked(textCursor.getInt(18));
                                textTemp.setInternalMargin(textCursor.getInt(19));
                                textTemp.setEditable(textCursor.getString(20));
                                textTemp.setGravity(textCursor.getString(21));

                                textTemp.setFieldOne(textCursor.getInt(22));
                                textTemp.setFieldTwo(textCursor.getInt(23));
                                textTemp.setFieldThree(textCursor.getString(24));
                                textTemp.setFieldFour(textCursor.getString(25));

                                // Points the text at the newly inserted local template instead of
                                // the asset's id.
                                textTemp.setTemplateId((int) id);

                                // insertText returns nothing, so the new text id is not kept.
                                insertText(textTemp, database);
                            }
                            while (textCursor.moveToNext());
                        }
                        textCursor.close();


                    }
                    while (importCursor.moveToNext());
                }
                // Commits the import, then ends the transaction so DETACH can run outside it. The
                // new transaction is the one the helper commits and ends after onCreate returns.
                importCursor.close();
                database.setTransactionSuccessful();
                database.endTransaction();
                database.execSQL("DETACH DATABASE TEMP1;");
                database.beginTransaction();
            }
            catch (SQLException e)
            {
                // Printed and swallowed, so onCreate carries on and deletes the scratch copy.
                e.printStackTrace();
            }

        }
        catch (SQLException e)
        {
            // Catches failures of the first commit, of ATTACH or of the following
            // beginTransaction.
            Log.e("RK Error", "Couldnt Attach DB" + e.toString());
            e.printStackTrace();
        }

        // The result is the same on success and failure, and onCreate ignores it.
        return false;
    }

    /**
     * Copies the bundled asset to Temp.db in the app's database folder and returns its path. Any
     * failure returns null, and onCreate then fails without importing.
     */
    private String copyDatabaseFromAssets()
    {
        try
        {
            InputStream stream = context.getAssets().open("STORYMAKER_DB.db");
            // The scratch copy goes next to the real database, under a different file name.
            String outFileName = context.getDatabasePath("Temp.db").getPath();
            File f = new File(outFileName);
            // On first run the database folder may not exist yet. mkdirs creates it so the stream
            // below can open the file.
            if (!f.exists())
                f.getParentFile().mkdirs();
            // FileOutputStream truncates any existing Temp.db, so an earlier leftover copy is
            // replaced.
            OutputStream outputStream = new FileOutputStream(f);
            byte[] buffer = new byte[2048];
            int length;
            // read returns -1 at end of stream, so the loop copies 2048-byte chunks until then.
            while ((length = stream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            stream.close();
            return outFileName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the local schema inside onCreate's transaction. Many numeric columns are declared
     * TEXT. SQLite then stores values put by ContentValues as text, and getInt and getFloat
     * convert them back when reading. The query methods read these columns by position: 17 for
     * TEMPLATES and 26 each for TEXT_INFO and COMPONENT_INFO. Reordering a column shifts every
     * index in those methods. ORDER is an SQL keyword, hence the ORDER_ column name. A failing
     * statement throws rather than returning false.
     */
    private boolean createTables(SQLiteDatabase db)
    {
        /***********Templates sql*****************/
        String sql = "CREATE TABLE TEMPLATES(TEMPLATE_ID INTEGER PRIMARY KEY,"
                + "THUMB_URI TEXT," + "FRAME_URI TEXT," + "TYPE TEXT,"
                + "RES_ADDRESS TEXT," + "BG_TYPE TEXT," + "WIDTH TEXT,"
                + "HEIGHT TEXT," + "TEXTURE_PROGRESS TEXT,"
                + "IS_SQUARE TEXT, " + "BLUR_PROGRESS TEXT,"
                + "FILTER_TYPE TEXT," + "FILTER_SEEKVALUE INTEGER," + "FIELD_ONE INTEGER," + "FIELD_TWO INTEGER,"+ "FIELD_THREE TEXT," + "FIELD_FOUR TEXT)" ;
        db.execSQL(sql);
        /***********Text Info sql*****************/
        sql = "CREATE TABLE TEXT_INFO(TEXT_ID INTEGER PRIMARY KEY,"
                + "TEMPLATE_ID TEXT," + "TEXT TEXT," + "FONT_NAME TEXT,"
                + "TEXT_COLOR TEXT," + "TEXT_ALPHA TEXT," + "SHADOW_COLOR TEXT,"
                + "SHADOW_PROG TEXT," + "BG_DRAWABLE TEXT," + "BG_COLOR TEXT,"
                + "BG_ALPHA TEXT," + "POS_X TEXT," + "POS_Y TEXT," + "WIDTH TEXT,"
                + "HEIGHT TEXT," + "ROTATION TEXT," + "TYPE TEXT,"
                + "ORDER_ TEXT," + "IS_UNLOCKED TEXT," + "INTERNAL_MARGIN TEXT,"
                + "EDITABLE TEXT," + "GRAVITY TEXT," + "FIELD_ONE INTEGER," + "FIELD_TWO INTEGER,"+ "FIELD_THREE TEXT," + "FIELD_FOUR TEXT)";
        db.execSQL(sql);
        /***********Component Info sql*****************/
        sql = "CREATE TABLE COMPONENT_INFO(COMP_ID INTEGER PRIMARY KEY,"
                + "TEMPLATE_ID TEXT," + "POS_X TEXT," + "POS_Y TEXT,"
                + "WIDTH TEXT," + "HEIGHT TEXT," + "ROTATION TEXT,"
                + "Y_ROTATION TEXT," + "RES_ID TEXT," + "TYPE TEXT,"
                + "ORDER_ TEXT," + "STC_COLOR TEXT," + "STC_OPACITY TEXT,"
                + "IS_UNLOCKED TEXT," + "LEFT_MARGIN TEXT," + "TOP_MARGIN TEXT,"
                + "COLORTYPE TEXT,"  + "STC_HUE TEXT,"
                + "EDITABLE TEXT,"  + "SCALE_XY TEXT,"  + "FILTER_TYPE TEXT,"  + "FILTER_SEEKVALUE INTEGER,"  + "FIELD_ONE INTEGER," + "FIELD_TWO INTEGER,"+ "FIELD_THREE TEXT," + "FIELD_FOUR TEXT)";

        db.execSQL(sql);


        // The only return value, so onCreate's check always passes when no exception is thrown.
        return true;
    }


    /**
     * Writes the shared static path before each construction, then returns a new helper on every
     * call. Each call also opens the database in the constructor.
     */
    public static StoryMakerDatabase getInstance(Context context)
    {
        // getDatabasePath gives the absolute file path in the app's database folder.
        // SQLiteOpenHelper opens a name that contains a path separator as that file.
        databasePath = context.getDatabasePath("STORYMAKER_DB").getPath();
        return new StoryMakerDatabase(context);
    }

    /**
     * Does nothing when the file is absent. The result of delete is ignored, so a failed delete is
     * silent apart from the missing print.
     */
    public void deleteDatabaseFile(String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            file.delete();
            System.out.println("delete database file.");
        }
    }

    /**
     * Removes a template and all rows linked to it, returning false if any step throws. The shape
     * lookup runs before the component delete: shape images are keyed by the shape's COMP_ID, and
     * once the SHAPE rows are gone those ids can no longer be found. The database is closed on
     * success.
     */
    public boolean deleteTemplate(int templateId)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // The quoted id still matches, because TEMPLATE_ID is INTEGER PRIMARY KEY and INTEGER
            // affinity turns the text '5' into 5 for the comparison.
            db.execSQL("DELETE FROM TEMPLATES WHERE TEMPLATE_ID='" + templateId
                    + "'");
            // Query to Fetch all the image type id which have to be deleted from
            // Components_info
            String selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='"
                    + templateId + "' AND TYPE='SHAPE';";
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    // Column 0 of a COMPONENT_INFO row is COMP_ID, the value that images inside
                    // this shape store as TEMPLATE_ID.
                    String delQuery = "DELETE FROM COMPONENT_INFO WHERE TEMPLATE_ID='"
                            + cursor.getInt(0) + "' AND TYPE='IMAGE';";
                    db.execSQL(delQuery);
                }
                while (cursor.moveToNext());
            }
            // Removes the template's remaining components, the SHAPE rows included, now that their
            // images are gone.
            db.execSQL("DELETE FROM COMPONENT_INFO WHERE TEMPLATE_ID='"
                    + templateId + "'");
            db.execSQL("DELETE FROM TEXT_INFO WHERE TEMPLATE_ID='" + templateId
                    + "'");

            cursor.close();
            db.close();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }



    /**
     * Lists components whose RES_ID contains DCIM, or contains Pictures without this app's package
     * name. Each list entry holds the COMP_ID and path, tagged as a sticker path. SQLite LIKE
     * ignores ASCII case, so dcim or pictures also match. An empty list means no such rows.
     */
    public ArrayList getStickerResources()
    {

        ArrayList<MigrationItem> migrationItemArrayList = new ArrayList<MigrationItem>();

        // AND binds tighter than OR, and the parentheses keep the package-name exclusion to the
        // Pictures case only.
        String selectQuery = "SELECT COMP_ID ,RES_ID  FROM COMPONENT_INFO WHERE RES_ID LIKE '%DCIM%'" + " OR " +
                "(RES_ID LIKE '%Pictures%' AND RES_ID NOT LIKE '%"+context.getPackageName()+"%')";



        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {

                MigrationItem migrationItem = new MigrationItem();

                // Columns are found by name here because the query selects only two columns, in
                // its own order.
                migrationItem.setId(cursor.getInt(cursor.getColumnIndexOrThrow("COMP_ID")));
                migrationItem.setDataPath(cursor.getString(cursor.getColumnIndexOrThrow("RES_ID")));
                migrationItem.setType(MigrationItem.MigrationItemType.COMPONENT_INFO_STICKER_PATH);

                migrationItemArrayList.add(migrationItem);
            }
            while (cursor.moveToNext());
        }

        db.close();
        if (cursor != null)
        {
            cursor.close();
        }

        Log.e("templateList size is",""+migrationItemArrayList.size());
        return migrationItemArrayList;
    }

    /**
     * Returns every component of one template with exactly the given TYPE, as ComponentInfo
     * objects read by position 0 to 25. Values come back as stored, already scaled at import. No
     * match gives an empty list.
     */
    public ArrayList getComponents(int id, String type)
    {

        ArrayList templateList = new ArrayList();

        // The id is compared as quoted text. TEMPLATE_ID has TEXT affinity, so an integer written
        // by insertComponent is stored as text like '12' and matches.
        String selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + id + "' AND TYPE = '" + type + "'";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {
                ComponentInfo cinfo = new ComponentInfo();

                cinfo.setCompId(cursor.getInt(0));
                cinfo.setTemplateId(cursor.getInt(1));
                cinfo.setPosX(cursor.getFloat(2));
                cinfo.setPosY(cursor.getFloat(3));
                cinfo.setWidth(cursor.getInt(4));
                cinfo.setHeight(cursor.getInt(5));
                cinfo.setRotation(cursor.getFloat(6));
                cinfo.setYRotation(cursor.getFloat(7));
                cinfo.setResId(cursor.getString(8));
                cinfo.setType(cursor.getString(9));
                cinfo.setOrder(cursor.getInt(10));
                cinfo.setStcColor(cursor.getInt(11));
                cinfo.setStcOpacity(cursor.getInt(12));
                cinfo.setIsUnlocked(cursor.getInt(13));
                cinfo.setLeftMargin(cursor.getInt(14));
                cinfo.setTopMargin(cursor.getInt(15));
                cinfo.setColorType(cursor.getString(16));
                cinfo.setStcHue(cursor.getInt(17));
                cinfo.setEditable(cursor.getString(18));
                cinfo.setScaleXy(cursor.getFloat(19));
                cinfo.setFilterType(cursor.getString(20));
                cinfo.setFilterSeekValue(cursor.getInt(21));
                cinfo.setFieldOne(cursor.getInt(22));
                cinfo.setFieldTwo(cursor.getInt(23));
                cinfo.setFieldThree(cursor.getString(24));
                cinfo.setFieldFour(cursor.getString(25));

                templateList.add(cinfo);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return templateList;
    }
    /**
     * Returns the template's components whose EDITABLE equals the argument. Only for the exact,
     * case-sensitive value Edit does it also drop IMAGE rows, giving the same result as
     * getEditableNonImageComponents. Any other value, such as No, returns all types.
     */
    public ArrayList getEditableComponents(int id, String isEditable)
    {
        ArrayList templateList = new ArrayList();
        String selectQuery = "";
        if (!isEditable.equals("Edit")) {
             selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + id + "' AND EDITABLE = '" + isEditable + "'";
        } else {
             selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + id + "' AND EDITABLE = '" + isEditable + "' AND TYPE != 'IMAGE'";
        }

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                ComponentInfo cinfo = new ComponentInfo();

                cinfo.setCompId(cursor.getInt(0));
                cinfo.setTemplateId(cursor.getInt(1));
                cinfo.setPosX(cursor.getFloat(2));
                cinfo.setPosY(cursor.getFloat(3));
                cinfo.setWidth(cursor.getInt(4));
                cinfo.setHeight(cursor.getInt(5));
                cinfo.setRotation(cursor.getFloat(6));
                cinfo.setYRotation(cursor.getFloat(7));
                cinfo.setResId(cursor.getString(8));
                cinfo.setType(cursor.getString(9));
                cinfo.setOrder(cursor.getInt(10));
                cinfo.setStcColor(cursor.getInt(11));
                cinfo.setStcOpacity(cursor.getInt(12));
                cinfo.setIsUnlocked(cursor.getInt(13));
                cinfo.setLeftMargin(cursor.getInt(14));
                cinfo.setTopMargin(cursor.getInt(15));
                cinfo.setColorType(cursor.getString(16));
                cinfo.setStcHue(cursor.getInt(17));
                cinfo.setEditable(cursor.getString(18));
                cinfo.setScaleXy(cursor.getFloat(19));

                cinfo.setFilterType(cursor.getString(20));
                cinfo.setFilterSeekValue(cursor.getInt(21));
                cinfo.setFieldOne(cursor.getInt(22));
                cinfo.setFieldTwo(cursor.getInt(23));
                cinfo.setFieldThree(cursor.getString(24));
                cinfo.setFieldFour(cursor.getString(25));

                templateList.add(cinfo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return templateList;
    }

    /**
     * Returns the template's components with the given EDITABLE value, always leaving out IMAGE
     * rows, whatever that value is.
     */
    public ArrayList getEditableNonImageComponents(int id, String isEditable)
    {
        ArrayList templateList = new ArrayList();

        String selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + id + "' AND EDITABLE = '" + isEditable + "' AND TYPE != 'IMAGE'";


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {
                ComponentInfo cinfo = new ComponentInfo();

                cinfo.setCompId(cursor.getInt(0));
                cinfo.setTemplateId(cursor.getInt(1));
                cinfo.setPosX(cursor.getFloat(2));
                cinfo.setPosY(cursor.getFloat(3));
                cinfo.setWidth(cursor.getInt(4));
                cinfo.setHeight(cursor.getInt(5));
                cinfo.setRotation(cursor.getFloat(6));
                cinfo.setYRotation(cursor.getFloat(7));
                cinfo.setResId(cursor.getString(8));
                cinfo.setType(cursor.getString(9));
                cinfo.setOrder(cursor.getInt(10));
                cinfo.setStcColor(cursor.getInt(11));
                cinfo.setStcOpacity(cursor.getInt(12));
                cinfo.setIsUnlocked(cursor.getInt(13));
                cinfo.setLeftMargin(cursor.getInt(14));
                cinfo.setTopMargin(cursor.getInt(15));
                cinfo.setColorType(cursor.getString(16));
                cinfo.setStcHue(cursor.getInt(17));
                cinfo.setEditable(cursor.getString(18));
                cinfo.setScaleXy(cursor.getFloat(19));


                cinfo.setFilterType(cursor.getString(20));
                cinfo.setFilterSeekValue(cursor.getInt(21));
                cinfo.setFieldOne(cursor.getInt(22));
                cinfo.setFieldTwo(cursor.getInt(23));
                cinfo.setFieldThree(cursor.getString(24));
                cinfo.setFieldFour(cursor.getString(25));

                templateList.add(cinfo);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return templateList;
    }
    // Count the components of the given type in a template
    public int countComponents(int templateId, String type)
    {
        // Stays 0 when the query fails or matches no rows.
        int count = 0;
        try
        {


            // Count of a quoted literal counts every matching row, because a non-null constant is
            // never skipped, so it equals COUNT(*). For example, three SHAPE rows in template 7
            // give 3.
            String selectQuery = "SELECT Count('" + type
                    + "') FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateId
                    + "' AND TYPE='" + type + "';";
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.rawQuery( selectQuery, null);

            // An aggregate without GROUP BY returns exactly one row, so the loop body runs once,
            // and 0 is read when nothing matches.
            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    Log.e("log", cursor.getInt(0)+"");
                    count = cursor.getInt(0);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        return count;
    }

    /**
     * Collects column 8, RES_ID, of every IMAGE row linked to any SHAPE component of the template.
     * Results are grouped by shape, in the order SQLite returns rows, and the list is empty when
     * the template has no shapes.
     */
    public ArrayList getShapeImagePaths(int templateId)
    {
        String selectQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + templateId + "' AND TYPE='SHAPE';";
        ArrayList<String> shapeImagePaths = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);


        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {
                // The shape's COMP_ID, column 0, is the key images inside it store in TEMPLATE_ID.
                String componentImageQuery = "SELECT * FROM COMPONENT_INFO WHERE TEMPLATE_ID='" + cursor.getInt(0) + "' AND TYPE='IMAGE';";
                Cursor cursorShapeImage = db.rawQuery( componentImageQuery, null);

                if (cursorShapeImage != null && cursorShapeImage.getCount() > 0 && cursorShapeImage.moveToFirst()){
                    do{
                        shapeImagePaths.add(cursorShapeImage.getString(8));
                    }while(cursorShapeImage.moveToNext());

                }
                // Closed once per shape, before the outer cursor moves on.
                cursorShapeImage.close();
            }
            while (cursor.moveToNext());

        }
        cursor.close();
        db.close();

        return shapeImagePaths;

    }

    /**
     * Reads one template by its primary key, so the loop runs at most once. With no such row, a
     * TemplateInfo that was never filled is returned, not null.
     */
    public TemplateInfo getTemplate(int id)
    {

        TemplateInfo temp = new TemplateInfo();

        String selectQuery = "SELECT  * FROM TEMPLATES WHERE TEMPLATE_ID = " + id
                + ";";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {

                temp.setTemplateId(cursor.getInt(0));
                temp.setThumbUri(cursor.getString(1));
                temp.setFrameUri(cursor.getString(2));
                temp.setType(cursor.getString(3));
                temp.setResAddress(cursor.getString(4));
                temp.setBgType(cursor.getString(5));
                temp.setWidth(cursor.getInt(6));
                temp.setHeight(cursor.getInt(7));
                temp.setTextureProgress(cursor.getInt(8));
                temp.setIsSquare(cursor.getInt(9));
                temp.setBlurProgress(cursor.getInt(10));

                temp.setFilterType(cursor.getString(11));
                temp.setFilterSeekValue(cursor.getInt(12));

                temp.setFieldOne(cursor.getInt(13));
                temp.setFieldTwo(cursor.getInt(14));
                temp.setFieldThree(cursor.getString(15));
                temp.setFieldFour(cursor.getString(16));


            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return temp;
    }

    /**
     * Same DCIM and Pictures filter as getStickerResources, applied to TEMPLATES.RES_ADDRESS, with
     * entries tagged as template paths.
     */
    public ArrayList getTemplatePaths()
    {

        ArrayList<MigrationItem> migrationItemArrayList = new ArrayList<MigrationItem>();

        String selectQuery = "SELECT TEMPLATE_ID ,RES_ADDRESS  FROM TEMPLATES WHERE RES_ADDRESS LIKE '%DCIM%'" + " OR " +
                "(RES_ADDRESS LIKE '%Pictures%' AND RES_ADDRESS NOT LIKE '%"+context.getPackageName()+"%')";


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {

                MigrationItem migrationItem = new MigrationItem();

                migrationItem.setId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                migrationItem.setDataPath(cursor.getString(cursor.getColumnIndexOrThrow("RES_ADDRESS")));
                migrationItem.setType(MigrationItem.MigrationItemType.TEMPLATE_INFO_TEMP_PATH);
                migrationItemArrayList.add(migrationItem);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        Log.e("templateList size is",""+migrationItemArrayList.size());
        return migrationItemArrayList;
    }



    /**
     * All templates of the given TYPE, lowest TEMPLATE_ID first, read by position 0 to 16. An
     * unknown type gives an empty list.
     */
    public ArrayList getTemplatesByTypeAsc(String type)
    {

        ArrayList templateList = new ArrayList();

        String selectQuery = "SELECT  * FROM TEMPLATES WHERE TYPE='" + type
                + "' ORDER BY TEMPLATE_ID ASC;";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {
                TemplateInfo temp = new TemplateInfo();
                temp.setTemplateId(cursor.getInt(0));
                temp.setThumbUri(cursor.getString(1));
                temp.setFrameUri(cursor.getString(2));
                temp.setType(cursor.getString(3));
                temp.setResAddress(cursor.getString(4));
                temp.setBgType(cursor.getString(5));
                temp.setWidth(cursor.getInt(6));
                temp.setHeight(cursor.getInt(7));
                temp.setTextureProgress(cursor.getInt(8));
                temp.setIsSquare(cursor.getInt(9));
                temp.setBlurProgress(cursor.getInt(10));

                temp.setFilterType(cursor.getString(11));
                temp.setFilterSeekValue(cursor.getInt(12));

                temp.setFieldOne(cursor.getInt(13));
                temp.setFieldTwo(cursor.getInt(14));
                temp.setFieldThree(cursor.getString(15));
                temp.setFieldFour(cursor.getString(16));


                templateList.add(temp);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return templateList;
    }

    /**
     *
     * this method is called only if database does not exist.
     * so create the tables and then import data from .db file into java database
     */

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        // Runs only while the database version is unset, inside the transaction the helper opens
        // for creation.
        Log.e("call", "onCreate");


        // createTables returns true or throws, so the import is reached whenever the tables exist.
        if (createTables(db))
        {

            // Exceptions and Errors from the copy and import are logged and passed on to the
            // helper, which rolls back its open transaction and leaves the version unset, so
            // onCreate runs again on the next open. A failed copy, or a context that is not an
            // Activity, fails before importTemplates commits the new tables, so that open starts
            // clean.
            try
            {
                // The scratch copy is needed because ATTACH takes a file path, and asset contents
                // are only reachable as a stream.
                String filePath = copyDatabaseFromAssets();
                if (filePath != null)
                {
                    // Its return value is ignored. Failures inside it are seen only in the log or
                    // as exceptions that escape it.
                    importTemplates(db, filePath);
                    // Runs after the import has detached TEMP1, so the scratch file is no longer
                    // attached when it is removed.
                    deleteDatabaseFile(filePath);
                }
                else
                    throw new SQLException("Couldnt copy STORYMAKER_DB.db");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Rethrowing compiles without a throws clause: the try body throws only unchecked
                // exceptions, and Java rethrows the precise types caught.
                throw e;
            }
            catch (Error e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * The constructor always passes version 1, so no migration happens here. The method only logs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

        Log.e("call", "onUpgrade");

    }

    /**
     * With openDb null, the method opens and closes its own database. A database passed in is
     * left open for the caller, as the import needs inside onCreate. TEMPLATE_ID is not written,
     * so SQLite assigns it. The return value is that id, or -1 when the insert fails.
     */
    public long insertTemplate(TemplateInfo temp,SQLiteDatabase openDb)
    {
        SQLiteDatabase db;
        if (openDb == null) {
            db = this.getWritableDatabase();
        }else{
            db = openDb;
        }



        // TEMPLATE_ID is left out so the table assigns it, which is why the import relinks
        // children to the returned id.
        ContentValues values = new ContentValues();

        values.put("THUMB_URI", temp.getThumbUri());
        values.put("FRAME_URI", temp.getFrameUri());
        values.put("TYPE", temp.getType());
        values.put("RES_ADDRESS", temp.getResAddress());
        values.put("BG_TYPE", temp.getBgType());
        values.put("WIDTH", temp.getWidth());
        values.put("HEIGHT", temp.getHeight());

        values.put("TEXTURE_PROGRESS", temp.getTextureProgress());
        values.put("IS_SQUARE", temp.getIsSquare());
        values.put("BLUR_PROGRESS", temp.getBlurProgress());

        // During the import these two values are never set, so they hold whatever a new
        // TemplateInfo starts with.
        values.put("FILTER_TYPE", temp.getFilterType());
        values.put("FILTER_SEEKVALUE", temp.getFilterSeekValue());

        values.put("FIELD_ONE", temp.getFieldOne());
        values.put("FIELD_TWO", temp.getFieldTwo());
        values.put("FIELD_THREE", temp.getFieldThree());
        values.put("FIELD_FOUR", temp.getFieldFour());

        long temp_id = db.insert( "TEMPLATES", null, values);

        if (openDb == null) {
            db.close();
        }
        return temp_id;
    }
    /**
     * Same database handling as insertTemplate: a passed-in database is used and left open, and
     * with null it opens and closes its own. COMP_ID is left out, so SQLite assigns it. The method
     * returns that new id, or -1 when the insert fails, and the import uses it as the parent key
     * for images inside a shape.
     */
    public long insertComponent(ComponentInfo cInfo,SQLiteDatabase openDb)
    {

        SQLiteDatabase db;
        if (openDb == null) {
            db = this.getWritableDatabase();
        }else{
            db = openDb;
        }

        ContentValues values = new ContentValues();
        // A template's local id for ordinary components. For IMAGE rows inside a shape, it is the
        // shape's COMP_ID instead.
        values.put("TEMPLATE_ID", cInfo.getTemplateId());
        values.put("POS_X", cInfo.getPosX());
        values.put("POS_Y", cInfo.getPosY());
        values.put("WIDTH", cInfo.getWidth());
        values.put("HEIGHT", cInfo.getHeight());
        values.put("ROTATION", cInfo.getRotation());

        values.put("Y_ROTATION", cInfo.getYRotation());
        values.put("RES_ID", cInfo.getResId());
        values.put("TYPE", cInfo.getType());
        values.put("ORDER_", cInfo.getOrder());
        values.put("STC_COLOR", cInfo.getStcColor());
        values.put("STC_OPACITY", cInfo.getStcOpacity());

        values.put("IS_UNLOCKED", cInfo.getIsUnlocked());
        values.put("LEFT_MARGIN", cInfo.getLeftMargin());
        values.put("TOP_MARGIN", cInfo.getTopMargin());
        values.put("COLORTYPE", cInfo.getColorType());
        values.put("STC_HUE", cInfo.getStcHue());

        values.put("EDITABLE", cInfo.getEditable());
        values.put("SCALE_XY", cInfo.getScaleXy());


        values.put("FILTER_TYPE", cInfo.getFilterType());
        values.put("FILTER_SEEKVALUE", cInfo.getFilterSeekValue());

        values.put("FIELD_ONE", cInfo.getFieldOne());
        values.put("FIELD_TWO", cInfo.getFieldTwo());
        values.put("FIELD_THREE", cInfo.getFieldThree());
        values.put("FIELD_FOUR", cInfo.getFieldFour());

        long comp_id = db.insert( "COMPONENT_INFO", null, values);

        if (openDb == null) {
            db.close();
        }

        return comp_id;
    }



    /**
     * Same database handling as insertComponent, but the new TEXT_ID is only logged and not
     * returned. TEXT_ID is left out, so SQLite assigns it.
     */
    public void insertText(TextInfo tInfo,SQLiteDatabase openDb)
    {

        SQLiteDatabase db;
        if (openDb == null) {
            db = this.getWritableDatabase();
        }else{
            db = openDb;
        }

        ContentValues values = new ContentValues();

        values.put("TEMPLATE_ID", tInfo.getTemplateId());

        values.put("TEXT", tInfo.getText());
        values.put("FONT_NAME", tInfo.getFontName());
        values.put("TEXT_COLOR", tInfo.getTextColor());

        values.put("TEXT_ALPHA", tInfo.getTextAlpha());
        values.put("SHADOW_COLOR", tInfo.getShadowColor());
        values.put("SHADOW_PROG", tInfo.getShadowProg());
        values.put("BG_DRAWABLE", tInfo.getBgDrawable());
        values.put("BG_COLOR", tInfo.getBgColor());
        values.put("BG_ALPHA", tInfo.getBgAlpha());
        values.put("POS_X", tInfo.getPosX());
        values.put("POS_Y", tInfo.getPosY());
        values.put("WIDTH", tInfo.getWidth());
        values.put("HEIGHT", tInfo.getHeight());
        values.put("ROTATION", tInfo.getRotation());
        values.put("TYPE", tInfo.getType());
        values.put("ORDER_", tInfo.getOrder());
        values.put("IS_UNLOCKED", tInfo.getIsUnlocked());
        values.put("INTERNAL_MARGIN", tInfo.getInternalMargin());
        values.put("EDITABLE", tInfo.getEditable());
        values.put("GRAVITY", tInfo.getGravity());


        values.put("FIELD_ONE", tInfo.getFieldOne());
        values.put("FIELD_TWO", tInfo.getFieldTwo());
        values.put("FIELD_THREE", tInfo.getFieldThree());
        values.put("FIELD_FOUR", tInfo.getFieldFour());

        Log.i("testing", "Before TEXT insertion ");
        // insert returns -1 on failure instead of throwing, so a failed text insert shows up only
        // as that logged id.
        long text_id = db.insert( "TEXT_INFO", null, values);
        Log.i("testing", "TEXT ID " + text_id);

        if (openDb == null) {
            db.close();
        }

    }

    /**
     * Same as getTemplatesByTypeAsc but with larger TEMPLATE_ID values first. The list size is
     * logged.
     */
    public ArrayList getTemplatesByTypeDesc(String type)
    {

        ArrayList templateList = new ArrayList();

        String selectQuery = "SELECT  * FROM TEMPLATES WHERE TYPE='" + type
                + "' ORDER BY TEMPLATE_ID DESC;";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {
                TemplateInfo temp = new TemplateInfo();
                temp.setTemplateId(cursor.getInt(0));
                temp.setThumbUri(cursor.getString(1));
                temp.setFrameUri(cursor.getString(2));
                temp.setType(cursor.getString(3));
                temp.setResAddress(cursor.getString(4));
                temp.setBgType(cursor.getString(5));
                temp.setWidth(cursor.getInt(6));
                temp.setHeight(cursor.getInt(7));
                temp.setTextureProgress(cursor.getInt(8));
                temp.setIsSquare(cursor.getInt(9));
                temp.setBlurProgress(cursor.getInt(10));

                temp.setFilterType(cursor.getString(11));
                temp.setFilterSeekValue(cursor.getInt(12));

                temp.setFieldOne(cursor.getInt(13));
                temp.setFieldTwo(cursor.getInt(14));
                temp.setFieldThree(cursor.getString(15));
                temp.setFieldFour(cursor.getString(16));

                templateList.add(temp);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        Log.e("templateList size is",""+templateList.size());
        return templateList;
    }

    /**
     * Returns non-USER templates that have exactly componentNo components of the given type. A
     * componentNo of 0 matches nothing, because a template with none of that type forms no group
     * in the subquery. Errors are printed and yield the list built so far.
     */
    public ArrayList getTemplatesWithComponentCount(String type,
                                                    int componentNo)
    {

        ArrayList templateList = new ArrayList();
        try
        {


            // Count of the quoted type counts every row in each TEMPLATE_ID group. For example,
            // type SHAPE and componentNo 2 keep templates with exactly two SHAPE rows. The ORDER
            // BY is a single expression, TEMPLATE_ID AND TYPE='FREEDESIGN', sorted descending.
            // That puts FREEDESIGN templates with a nonzero id ahead of the rest and leaves order
            // within each group unspecified.
            String selectQuery = "SELECT * FROM TEMPLATES"
                    + " WHERE TEMPLATES.TYPE !='USER' "
                    + "AND TEMPLATES.TEMPLATE_ID IN (SELECT COMPONENT_INFO.TEMPLATE_ID FROM COMPONENT_INFO WHERE COMPONENT_INFO.TYPE ='"
                    + type
                    + "' GROUP BY COMPONENT_INFO.TEMPLATE_ID HAVING Count('"
                    + type
                    + "') ="
                    + componentNo
                    + ") "
                    + "ORDER BY TEMPLATE_ID AND TYPE='FREEDESIGN' DESC;";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery( selectQuery, null);

            if (cursor != null && cursor.getCount() > 0
                    && cursor.moveToFirst())
            {
                do
                {
                    TemplateInfo temp = new TemplateInfo();
                    temp.setTemplateId(cursor.getInt(0));
                    temp.setThumbUri(cursor.getString(1));
                    temp.setFrameUri(cursor.getString(2));
                    temp.setType(cursor.getString(3));
                    temp.setResAddress(cursor.getString(4));
                    temp.setBgType(cursor.getString(5));
                    temp.setWidth(cursor.getInt(6));
                    temp.setHeight(cursor.getInt(7));
                    temp.setTextureProgress(cursor.getInt(8));
                    temp.setIsSquare(cursor.getInt(9));
                    temp.setBlurProgress(cursor.getInt(10));

                    temp.setFilterType(cursor.getString(11));
                    temp.setFilterSeekValue(cursor.getInt(12));

                    temp.setFieldOne(cursor.getInt(13));
                    temp.setFieldTwo(cursor.getInt(14));
                    temp.setFieldThree(cursor.getString(15));
                    temp.setFieldFour(cursor.getString(16));

                    templateList.add(temp);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            db.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return templateList;
    }

    /**
     * Same DCIM and Pictures filter as getStickerResources, applied to TEMPLATES.THUMB_URI, with
     * entries tagged as thumbnails.
     */
    public ArrayList getThumbnailPaths()
    {

        ArrayList<MigrationItem> migrationItemArrayList = new ArrayList<MigrationItem>();

        String selectQuery = "SELECT TEMPLATE_ID ,THUMB_URI  FROM TEMPLATES WHERE THUMB_URI LIKE '%DCIM%'" + " OR " +
                "(THUMB_URI LIKE '%Pictures%' AND THUMB_URI NOT LIKE '%"+context.getPackageName()+"%')";


        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {

                MigrationItem migrationItem = new MigrationItem();

                migrationItem.setId(cursor.getInt(cursor.getColumnIndexOrThrow("TEMPLATE_ID")));
                migrationItem.setDataPath(cursor.getString(cursor.getColumnIndexOrThrow("THUMB_URI")));
                migrationItem.setType(MigrationItem.MigrationItemType.TEMPLATE_INFO_THUMB);
                migrationItemArrayList.add(migrationItem);

            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        Log.e("templateList size is",""+migrationItemArrayList.size());
        return migrationItemArrayList;
    }


    /**
     * Returns the texts of one template whose EDITABLE equals the argument exactly, read by
     * position 0 to 25 into TextInfo objects. No match gives an empty list.
     */
    public ArrayList getTexts(int id, String isEditable)
    {


        ArrayList templateList = new ArrayList();
        String selectQuery = "SELECT * FROM TEXT_INFO WHERE TEMPLATE_ID='" + id + "' AND EDITABLE = '" + isEditable + "'";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery( selectQuery, null);

        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            do
            {
                TextInfo tinfo = new TextInfo();

                tinfo.setTextId(cursor.getInt(0));
                tinfo.setTemplateId(cursor.getInt(1));
                tinfo.setText(cursor.getString(2));
                tinfo.setFontName(cursor.getString(3));
                tinfo.setTextColor(cursor.getInt(4));
                tinfo.setTextAlpha(cursor.getInt(5));
                tinfo.setShadowColor(cursor.getInt(6));
                tinfo.setShadowProg(cursor.getInt(7));
                tinfo.setBgDrawable(cursor.getString(8));
                tinfo.setBgColor(cursor.getInt(9));
                tinfo.setBgAlpha(cursor.getInt(10));
                tinfo.setPosX(cursor.getFloat(11));
                tinfo.setPosY(cursor.getFloat(12));
                tinfo.setWidth(cursor.getInt(13));
                tinfo.setHeight(cursor.getInt(14));
                tinfo.setRotation(cursor.getFloat(15));
                tinfo.setType(cursor.getString(16));
                tinfo.setOrder(cursor.getInt(17));
                tinfo.setIsUnlocked(cursor.getInt(18));
                tinfo.setInternalMargin(cursor.getInt(19));
                tinfo.setEditable(cursor.getString(20));
                tinfo.setGravity(cursor.getString(21));

                tinfo.setFieldOne(cursor.getInt(22));
                tinfo.setFieldTwo(cursor.getInt(23));
                tinfo.setFieldThree(cursor.getString(24));
                tinfo.setFieldFour(cursor.getString(25));

                templateList.add(tinfo);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return templateList;
    }

    /**
     * The new path is bound as a parameter, while the id is inserted into the SQL text. An id that
     * matches no COMP_ID updates nothing and still returns true. False comes only from an
     * exception. The COMP_ID values listed by getStickerResources are the key matched here.
     */
    public boolean updateComponentResource(String newResId, int id) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String updateQuery = "UPDATE COMPONENT_INFO set RES_ID = ? where COMP_ID = " + id + " ;";

            Log.i("StoryMakerDatabase", ""+ updateQuery);
            db.execSQL(updateQuery, new Object[]{newResId});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.i("StoryMakerDatabase", ""+ e.getMessage());
            return false;
        }

        return true;


    }

    /**
     * Same pattern as updateComponentResource for TEMPLATES.RES_ADDRESS, keyed by TEMPLATE_ID, the
     * id getTemplatePaths lists. It returns true even when no row matches.
     */
    public boolean updateTemplateResAddress(String newResAdd, int id) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String updateQuery = "UPDATE TEMPLATES set RES_ADDRESS = ? where TEMPLATE_ID = " + id + " ;";

            Log.i("StoryMakerDatabase", ""+ updateQuery);
            db.execSQL(updateQuery, new Object[]{newResAdd});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.i("StoryMakerDatabase", ""+ e.getMessage());
            return false;
        }

        return true;


    }

    /**
     * Same pattern for TEMPLATES.THUMB_URI, keyed by the TEMPLATE_ID values getThumbnailPaths
     * lists. It returns false only when an exception is caught.
     */
    public boolean updateTemplateThumb(String newThumbUri, int id) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String updateQuery = "UPDATE TEMPLATES set THUMB_URI = ? where TEMPLATE_ID = " + id + " ;";

            Log.i("StoryMakerDatabase", ""+ updateQuery);
            db.execSQL(updateQuery, new Object[]{newThumbUri});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
            Log.i("StoryMakerDatabase", ""+ e.getMessage());
            return false;
        }

        return true;




    }
}
