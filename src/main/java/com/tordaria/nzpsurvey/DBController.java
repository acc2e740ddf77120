/*
 * Stores a survey app's data in a local SQLite database with three tables and returns it as lists
 * of string maps. The personal table holds one profile row fixed at sl 1. The mouza table holds
 * reference rows grouped by bsl, and the report table holds one row per record with a stat column.
 * Records enter with stat "0" through insertR, and updateR or updateRep later move them between
 * values. Most readers and counters select by stat "0", "1" or "2". Each data method opens the
 * database, runs one statement or query, and closes it before returning, so no connection is kept
 * between calls.
 */
package com.tordaria.nzpsurvey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each getWritableDatabase call opens the database again, because every data method closes it at
 * the end. Callers never need to close anything themselves.
 */
public class DBController extends SQLiteOpenHelper {

	public DBController(Context applicationcontext) {
		// The database file name and schema version 1; raising the version makes the framework
		// call onUpgrade on the next open.
		super(applicationcontext, "nzpsurvey.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase database) {
String query1,query,query2;		
		// sl is declared DOUBLE, which gives it real affinity in SQLite. A numeric string such as
		// "5" is stored as 5.0 and comes back from getString as "5.0". The sl=? lookups still
		// match, because the bound text is converted to a number for the comparison.
		query = "CREATE TABLE IF NOT EXISTS personal ( sl DOUBLE, username TEXT, password TEXT, name TEXT, bsl TEXT, gsl TEXT, snsl TEXT, bnm TEXT, gnm TEXT, snm TEXT, mob TEXT, ulvl TEXT)";
		database.execSQL(query);
        query1 = "CREATE TABLE IF NOT EXISTS mouza ( sl DOUBLE, name TEXT, bsl TEXT, gsl TEXT, snsl TEXT, bnm TEXT, gnm TEXT, snm TEXT)";
		database.execSQL(query1);
		// report has 44 columns. stat is the last one, index 43 in the full selects below, and it
		// is stored as TEXT, so it is compared with quoted literals such as '0'.
		query2 = "CREATE TABLE IF NOT EXISTS report ( sl DOUBLE, bnm TEXT, pnm TEXT, mouza TEXT, hhld TEXT, "
				+ "fnm TEXT, sex TEXT, cat TEXT, res TEXT, aadh TEXT, nhr TEXT, sow TEXT, sor TEXT, "
				+ "nam TEXT, fhh TEXT, hwd TEXT, hwn TEXT, lhd TEXT, hws TEXT, des TEXT, ms TEXT, "
				+ "ptg TEXT, lrb TEXT, mot TEXT, mech TEXT, kcc TEXT, hwam TEXT, hwna TEXT, amo TEXT, "
				+ "pit TEXT, ppt TEXT, oar TEXT, olp TEXT, oao TEXT, aom TEXT, oal TEXT, latlng TEXT, "
				+ "imgurl TEXT, edt TEXT, eby TEXT, edtm TEXT, fld TEXT, fld1 TEXT, stat TEXT)";
		database.execSQL(query2);
	}
	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old,
			int current_version) {
		// Every CREATE uses IF NOT EXISTS, so an upgrade leaves existing tables and rows as they
		// are and only creates missing tables. A column added to a CREATE statement will not
		// appear in a table that already exists.
		onCreate(database);
	}
	
	/**
	 * Adds a mouza row with only sl, name and bsl; the other columns stay NULL. Nothing enforces
	 * one row per sl, so duplicateM can be called beforehand to avoid a second row.
	 */
	public void insertM(String sl,String name,String bsl) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sl", sl);
		values.put("name", name);
		values.put("bsl", bsl);
		database.insert("mouza", null, values);
		database.close();
	}	
	
	/**
	 * Rewrites name and bsl of every mouza row whose sl equals the given value. If none match,
	 * nothing changes and no row is inserted.
	 */
	public void updateM(String sl,String mouza,String bsl) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", mouza);
		values.put("bsl", bsl);
		database.update("mouza", values, "sl=?", new String[]{sl});
		database.close();
	}
	
	/**
	 * Returns the mouzas of one bsl sorted by name, each as a map with keys "sl" and "mouza"; the
	 * name column is returned under "mouza".
	 */
	public ArrayList<HashMap<String, String>> getAllmouza(String bsl) {
		ArrayList<HashMap<String, String>> psDetails;
		psDetails = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT  sl,name FROM mouza where bsl=? order by name";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, new String[]{bsl});
		// moveToFirst returns false on an empty result, so the loop is skipped and an empty list
		// is returned; every reader below follows the same pattern.
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> dataspecy = new HashMap<String, String>();
				dataspecy.put("sl", cursor.getString(0));
				dataspecy.put("mouza", cursor.getString(1));
				psDetails.add(dataspecy);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return psDetails;
	}
	
	/**
	 * Copies each report column from the map under the same key. A missing key gives null, and
	 * that column is stored as NULL. fld and fld1 are not set here.
	 */
	public void insertR(HashMap<String, String> queryValues) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sl", queryValues.get("sl"));
		values.put("bnm", queryValues.get("bnm"));
		values.put("pnm", queryValues.get("pnm"));
		values.put("mouza", queryValues.get("mouza"));
		values.put("hhld", queryValues.get("hhld"));
		values.put("fnm", queryValues.get("fnm"));
		values.put("sex", queryValues.get("sex"));
		values.put("cat", queryValues.get("cat"));
		values.put("res", queryValues.get("res"));
		values.put("aadh", queryValues.get("aadh"));
		values.put("nhr", queryValues.get("nhr"));
		values.put("sow", queryValues.get("sow"));
		values.put("sor", queryValues.get("sor"));
		values.put("nam", queryValues.get("nam"));
		values.put("fhh", queryValues.get("fhh"));
		values.put("hwd", queryValues.get("hwd"));
		values.put("hwn", queryValues.get("hwn"));
		values.put("lhd", queryValues.get("lhd"));
		values.put("hws", queryValues.get("hws"));
		values.put("des", queryValues.get("des"));
		values.put("ms", queryValues.get("ms"));
		values.put("ptg", queryValues.get("ptg"));
		values.put("lrb", queryValues.get("lrb"));
		values.put("mot", queryValues.get("mot"));
		values.put("mech", queryValues.get("mech"));
		values.put("kcc", queryValues.get("kcc"));
		values.put("hwam", queryValues.get("hwam"));
		values.put("hwna", queryValues.get("hwna"));
		values.put("amo", queryValues.get("amo"));
		values.put("pit", queryValues.get("pit"));
		values.put("ppt", queryValues.get("ppt"));
		values.put("oar", queryValues.get("oar"));
		values.put("olp", queryValues.get("olp"));
		values.put("oao", queryValues.get("oao"));
		values.put("aom", queryValues.get("aom"));
		values.put("oal", queryValues.get("oal"));
		values.put("latlng", queryValues.get("latlng"));
		values.put("imgurl", queryValues.get("imgurl"));
		values.put("edt", queryValues.get("edt"));
		values.put("eby", queryValues.get("eby"));
		values.put("edtm", queryValues.get("edtm"));
		// Any "stat" entry in the map is ignored. Each new record starts at "0", the value
		// selected by getAllReport, getAllRecord and getrecordsc.
		values.put("stat", "0");
		database.insert("report", null, values);
		database.close();
	}
	
	/**
	 * Puts the records with this sl back to stat "0", so they are returned again by getAllReport
	 * and getAllRecord and counted by getrecordsc.
	 */
	public void updateRep(String sl)
	{
		SQLiteDatabase database = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("stat", "0");
		database.update("report", values, "sl=?", new String[]{sl});
		database.close();	
	}
	
	/**
	 * Replaces the stored image path of the records with this sl; getAllReportSli later opens the
	 * file at this path.
	 */
	public void updateRepImage(String imgurl,String sl)
	{
		SQLiteDatabase database = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("imgurl", imgurl);
		database.update("report", values, "sl=?", new String[]{sl});
		database.close();	
	}
	
	/**
	 * Sets stat to whatever value the caller passes. The listing and counting methods read only
	 * "0", "1" and "2", so a record given another value is seen only by getrecords, duplicateR and
	 * deleteR.
	 */
	public void updateR(String sl,String uvl)
	{
		SQLiteDatabase database = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("stat", uvl);
		database.update("report", values, "sl=?", new String[]{sl});
		database.close();		
	}
	
/**
 * Runs the same query as getAllReportSl, but treats imgurl as a file path and replaces it with the
 * file's bytes, Base64-encoded. Only a record with stat "0" and this sl is returned; a record in
 * any other status gives an empty list.
 */
public ArrayList<HashMap<String, String>> getAllReportSli(String sl) {
    	
        ArrayList<HashMap<String, String>> psDetails;
        psDetails = new ArrayList<HashMap<String, String>>();
        // The select order fixes the cursor indexes used below: imgurl is 37, fld and fld1 are 41
        // and 42 and are read but not put in the map, and stat is 43.
        String selectQuery = "SELECT sl, bnm, pnm, mouza, hhld, fnm, sex, cat, res, aadh, nhr, sow, "
        		+ "sor, nam, fhh, hwd, hwn, lhd, hws, des, ms, ptg, lrb, mot, mech, kcc, hwam, hwna, "
        		+ "amo, pit, ppt, oar, olp, oao, aom, oal, latlng, imgurl, edt, eby, edtm, fld, fld1, stat FROM report where stat='0' and sl=? order by sl";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{sl});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataspecy = new HashMap<String, String>();
                dataspecy.put("sl", cursor.getString(0));
                dataspecy.put("bnm", cursor.getString(1));
                dataspecy.put("pnm", cursor.getString(2));
                dataspecy.put("mouza", cursor.getString(3));
                dataspecy.put("hhld", cursor.getString(4));
                dataspecy.put("fnm", cursor.getString(5));
                dataspecy.put("sex", cursor.getString(6));
                dataspecy.put("cat", cursor.getString(7));
                dataspecy.put("res", cursor.getString(8));
                dataspecy.put("aadh", cursor.getString(9));
                dataspecy.put("nhr", cursor.getString(10));
                dataspecy.put("sow", cursor.getString(11));
                dataspecy.put("sor", cursor.getString(12));
                dataspecy.put("nam", cursor.getString(13));
                dataspecy.put("fhh", cursor.getString(14));
                dataspecy.put("hwd", cursor.getString(15));
                dataspecy.put("hwn", cursor.getString(16));
                dataspecy.put("lhd", cursor.getString(17));
                dataspecy.put("hws", cursor.getString(18));
                dataspecy.put("des", cursor.getString(19));
                dataspecy.put("ms", cursor.getString(20));
                dataspecy.put("ptg", cursor.getString(21));
                dataspecy.put("lrb", cursor.getString(22));
                dataspecy.put("mot", cursor.getString(23));
                dataspecy.put("mech", cursor.getString(24));
                dataspecy.put("kcc", cursor.getString(25));
                dataspecy.put("hwam", cursor.getString(26));
                dataspecy.put("hwna", cursor.getString(27));
                dataspecy.put("amo", cursor.getString(28));
                dataspecy.put("pit", cursor.getString(29));
                dataspecy.put("ppt", cursor.getString(30));
                dataspecy.put("oar", cursor.getString(31));
                dataspecy.put("olp", cursor.getString(32));
                dataspecy.put("oao", cursor.getString(33));
                dataspecy.put("aom", cursor.getString(34));
                dataspecy.put("oal", cursor.getString(35));
                dataspecy.put("latlng", cursor.getString(36));
				// imgurl holds a file path; the file content is returned Base64-encoded
				FileInputStream fis;
				try {
					// Index 37 is the path stored by insertR or updateRepImage.
					fis = new FileInputStream(cursor.getString(37));
					// The buffer is sized from available(), which for a local file opened just now
					// is its full length.
					byte[] bytes = new byte[fis.available()];
					fis.read(bytes);
					fis.close();
					// Base64.DEFAULT breaks the output into lines with newline characters.
					String encode = Base64.encodeToString(bytes,Base64.DEFAULT);

					dataspecy.put("imgurl", encode);
					System.out.println(bytes);
				} catch (FileNotFoundException e) {
					// If the file is missing or cannot be read, the error is printed and this
					// row's map has no "imgurl" key. The other fields are still returned.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
                
                dataspecy.put("edt", cursor.getString(38));
                dataspecy.put("eby", cursor.getString(39));
                dataspecy.put("edtm", cursor.getString(40));
                dataspecy.put("stat", cursor.getString(43));
                psDetails.add(dataspecy);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return psDetails;
    
}
	
/**
 * Returns the stat "0" record with this sl, with every column except fld and fld1, and with imgurl
 * left as the stored path. A numeric sl comes back as the text of a real number, such as "5.0".
 */
public ArrayList<HashMap<String, String>> getAllReportSl(String sl) {
    	
        ArrayList<HashMap<String, String>> psDetails;
        psDetails = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT sl, bnm, pnm, mouza, hhld, fnm, sex, cat, res, aadh, nhr, sow, "
        		+ "sor, nam, fhh, hwd, hwn, lhd, hws, des, ms, ptg, lrb, mot, mech, kcc, hwam, hwna, "
        		+ "amo, pit, ppt, oar, olp, oao, aom, oal, latlng, imgurl, edt, eby, edtm, fld, fld1, stat FROM report where stat='0' and sl=? order by sl";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{sl});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataspecy = new HashMap<String, String>();
                dataspecy.put("sl", cursor.getString(0));
                dataspecy.put("bnm", cursor.getString(1));
                dataspecy.put("pnm", cursor.getString(2));
                dataspecy.put("mouza", cursor.getString(3));
                dataspecy.put("hhld", cursor.getString(4));
                dataspecy.put("fnm", cursor.getString(5));
                dataspecy.put("sex", cursor.getString(6));
                dataspecy.put("cat", cursor.getString(7));
                dataspecy.put("res", cursor.getString(8));
                dataspecy.put("aadh", cursor.getString(9));
                dataspecy.put("nhr", cursor.getString(10));
                dataspecy.put("sow", cursor.getString(11));
                dataspecy.put("sor", cursor.getString(12));
                dataspecy.put("nam", cursor.getString(13));
                dataspecy.put("fhh", cursor.getString(14));
                dataspecy.put("hwd", cursor.getString(15));
                dataspecy.put("hwn", cursor.getString(16));
                dataspecy.put("lhd", cursor.getString(17));
                dataspecy.put("hws", cursor.getString(18));
                dataspecy.put("des", cursor.getString(19));
                dataspecy.put("ms", cursor.getString(20));
                dataspecy.put("ptg", cursor.getString(21));
                dataspecy.put("lrb", cursor.getString(22));
                dataspecy.put("mot", cursor.getString(23));
                dataspecy.put("mech", cursor.getString(24));
                dataspecy.put("kcc", cursor.getString(25));
                dataspecy.put("hwam", cursor.getString(26));
                dataspecy.put("hwna", cursor.getString(27));
                dataspecy.put("amo", cursor.getString(28));
                dataspecy.put("pit", cursor.getString(29));
                dataspecy.put("ppt", cursor.getString(30));
                dataspecy.put("oar", cursor.getString(31));
                dataspecy.put("olp", cursor.getString(32));
                dataspecy.put("oao", cursor.getString(33));
                dataspecy.put("aom", cursor.getString(34));
                dataspecy.put("oal", cursor.getString(35));
                dataspecy.put("latlng", cursor.getString(36));
                dataspecy.put("imgurl", cursor.getString(37));
                dataspecy.put("edt", cursor.getString(38));
                dataspecy.put("eby", cursor.getString(39));
                dataspecy.put("edtm", cursor.getString(40));
                dataspecy.put("stat", cursor.getString(43));
                psDetails.add(dataspecy);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return psDetails;
    
}
	
	/**
	 * Uses the same column mapping as getAllReportSl, applied to every record with stat "0" and
	 * ordered by sl; its size equals getrecordsc.
	 */
	public ArrayList<HashMap<String, String>> getAllReport() {
    	
        ArrayList<HashMap<String, String>> psDetails;
        psDetails = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT sl, bnm, pnm, mouza, hhld, fnm, sex, cat, res, aadh, nhr, sow, "
        		+ "sor, nam, fhh, hwd, hwn, lhd, hws, des, ms, ptg, lrb, mot, mech, kcc, hwam, hwna, "
        		+ "amo, pit, ppt, oar, olp, oao, aom, oal, latlng, imgurl, edt, eby, edtm, fld, fld1, stat FROM report where stat='0' order by sl";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataspecy = new HashMap<String, String>();
                dataspecy.put("sl", cursor.getString(0));
                dataspecy.put("bnm", cursor.getString(1));
                dataspecy.put("pnm", cursor.getString(2));
                dataspecy.put("mouza", cursor.getString(3));
                dataspecy.put("hhld", cursor.getString(4));
                dataspecy.put("fnm", cursor.getString(5));
                dataspecy.put("sex", cursor.getString(6));
                dataspecy.put("cat", cursor.getString(7));
                dataspecy.put("res", cursor.getString(8));
                dataspecy.put("aadh", cursor.getString(9));
                dataspecy.put("nhr", cursor.getString(10));
                dataspecy.put("sow", cursor.getString(11));
                dataspecy.put("sor", cursor.getString(12));
                dataspecy.put("nam", cursor.getString(13));
                dataspecy.put("fhh", cursor.getString(14));
                dataspecy.put("hwd", cursor.getString(15));
                dataspecy.put("hwn", cursor.getString(16));
                dataspecy.put("lhd", cursor.getString(17));
                dataspecy.put("hws", cursor.getString(18));
                dataspecy.put("des", cursor.getString(19));
                dataspecy.put("ms", cursor.getString(20));
                dataspecy.put("ptg", cursor.getString(21));
                dataspecy.put("lrb", cursor.getString(22));
                dataspecy.put("mot", cursor.getString(23));
                dataspecy.put("mech", cursor.getString(24));
                dataspecy.put("kcc", cursor.getString(25));
                dataspecy.put("hwam", cursor.getString(26));
                dataspecy.put("hwna", cursor.getString(27));
                dataspecy.put("amo", cursor.getString(28));
                dataspecy.put("pit", cursor.getString(29));
                dataspecy.put("ppt", cursor.getString(30));
                dataspecy.put("oar", cursor.getString(31));
                dataspecy.put("olp", cursor.getString(32));
                dataspecy.put("oao", cursor.getString(33));
                dataspecy.put("aom", cursor.getString(34));
                dataspecy.put("oal", cursor.getString(35));
                dataspecy.put("latlng", cursor.getString(36));
                dataspecy.put("imgurl", cursor.getString(37));
                dataspecy.put("edt", cursor.getString(38));
                dataspecy.put("eby", cursor.getString(39));
                dataspecy.put("edtm", cursor.getString(40));
                dataspecy.put("stat", cursor.getString(43));
                psDetails.add(dataspecy);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return psDetails;
    
}
	
	/**
	 * Returns a short view of stat "0" records with sl, hhld, res, aadh and fnm. The image path
	 * comes under the key "img", not "imgurl" as in the full readers.
	 */
	public ArrayList<HashMap<String, String>> getAllRecord() {
	    	
        ArrayList<HashMap<String, String>> psDetails;
        psDetails = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  sl,hhld,res,aadh,fnm,imgurl FROM report where stat='0' order by sl";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataspecy = new HashMap<String, String>();
                dataspecy.put("sl", cursor.getString(0));
                dataspecy.put("hhld", cursor.getString(1));
                dataspecy.put("res", cursor.getString(2));
                dataspecy.put("aadh", cursor.getString(3));
                dataspecy.put("fnm", cursor.getString(4));
                dataspecy.put("img", cursor.getString(5));
                psDetails.add(dataspecy);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return psDetails;
    
}
	
	/**
	 * Same short view as getAllRecord for stat "1" records; getrecordss counts the same rows.
	 */
	public ArrayList<HashMap<String, String>> getAllRecordS() {
    	
        ArrayList<HashMap<String, String>> psDetails;
        psDetails = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT  sl,hhld,res,aadh,fnm,imgurl FROM report where stat='1' order by sl";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> dataspecy = new HashMap<String, String>();
                dataspecy.put("sl", cursor.getString(0));
                dataspecy.put("hhld", cursor.getString(1));
                dataspecy.put("res", cursor.getString(2));
                dataspecy.put("aadh", cursor.getString(3));
                dataspecy.put("fnm", cursor.getString(4));
                dataspecy.put("img", cursor.getString(5));
                psDetails.add(dataspecy);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return psDetails;
    
}
/**
 * Same short view for stat "2" records; getrecordsd counts the same rows.
 */
public ArrayList<HashMap<String, String>> getAllRecordD() {
	
    ArrayList<HashMap<String, String>> psDetails;
    psDetails = new ArrayList<HashMap<String, String>>();
    String selectQuery = "SELECT  sl,hhld,res,aadh,fnm,imgurl FROM report where stat='2' order by sl";
    SQLiteDatabase database = this.getWritableDatabase();
    Cursor cursor = database.rawQuery(selectQuery, null);
    if (cursor.moveToFirst()) {
        do {
            HashMap<String, String> dataspecy = new HashMap<String, String>();
            dataspecy.put("sl", cursor.getString(0));
            dataspecy.put("hhld", cursor.getString(1));
            dataspecy.put("res", cursor.getString(2));
            dataspecy.put("aadh", cursor.getString(3));
            dataspecy.put("fnm", cursor.getString(4));
            dataspecy.put("img", cursor.getString(5));
            psDetails.add(dataspecy);
        } while (cursor.moveToNext());
    }
    cursor.close();
    database.close();
    return psDetails;

}
	
	/**
	 * Stores the user profile under the fixed key sl 1, which updatePP1 and getcontdetails use. A
	 * second insert leaves two rows with sl 1; getcontdetails then returns both and updatePP1
	 * changes both. duplicate("1") tells whether the row already exists.
	 */
	public void insertPP1(String username, String pass,String name,
			String bsl, String gsl, String snsl, String bnm, String gnm,
			String snm, String mob, String ulvl) {
		SQLiteDatabase database = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The integer 1 is stored as 1.0 under the column's real affinity, and the sl=1 clauses
		// below still match it.
		values.put("sl", 1);
		values.put("username", username);
		values.put("password", pass);
		values.put("name", name);
		values.put("bsl", bsl);
		values.put("gsl", gsl);
		values.put("snsl", snsl);
		values.put("bnm", bnm);
		values.put("gnm", gnm);
		values.put("snm", snm);
		values.put("mob", mob);
		values.put("ulvl", ulvl);
		database.insert("personal", null, values);
		database.close();
	}
	/**
	 * Overwrites every profile column except sl in the rows with sl 1. If no profile has been
	 * inserted yet, nothing is written.
	 */
	public void updatePP1(String username, String pass, String name,
			String bsl, String gsl, String snsl, String bnm, String gnm,
			String snm, String mob, String ulvl) {
		SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("username", username);
		values.put("password", pass);
		values.put("name", name);
		values.put("bsl", bsl);
		values.put("gsl", gsl);
		values.put("snsl", snsl);
		values.put("bnm", bnm);
		values.put("gnm", gnm);
		values.put("snm", snm);
		values.put("mob", mob);
		values.put("ulvl", ulvl);
		database.update("personal", values, "sl=1", null);
        database.close();
    }
	
/**
 * Returns the profile as a list, usually of one map, or an empty list when none is stored. The
 * password column is returned under the key "pass".
 */
public ArrayList<HashMap<String, String>> getcontdetails() {
    	
        ArrayList<HashMap<String, String>> psDetails;
        psDetails = new ArrayList<HashMap<String, String>>();
        String selectQuery = "SELECT username,name, bsl, gsl, snsl, bnm, gnm, snm, mob,ulvl,password FROM personal where sl=1 ";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> contdetails = new HashMap<String, String>();
                contdetails.put("username", cursor.getString(0));
                contdetails.put("name", cursor.getString(1));
                contdetails.put("bsl", cursor.getString(2));
                contdetails.put("gsl", cursor.getString(3));
                contdetails.put("snsl", cursor.getString(4));
                contdetails.put("bnm", cursor.getString(5));
                contdetails.put("gnm", cursor.getString(6));
                contdetails.put("snm", cursor.getString(7));
                contdetails.put("mob", cursor.getString(8));
                contdetails.put("ulvl", cursor.getString(9));
                contdetails.put("pass", cursor.getString(10));
                psDetails.add(contdetails);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return psDetails;
    }
	/**
	 * Counts all mouza rows regardless of bsl, using the cursor's row count; an empty table gives
	 * 0.
	 */
	public int getmouzas()
    {
    	SQLiteDatabase db = getWritableDatabase();
    	String selectQuery = "Select sl from mouza";
    	Cursor cur = db.rawQuery(selectQuery, null);
    	int count = cur.getCount();
    	cur.close();
    	db.close();
    	return count;
    }
	
/**
 * Number of report rows with stat "0"; equal to the size of getAllRecord and getAllReport.
 */
public int getrecordsc()
{
	SQLiteDatabase db = getWritableDatabase();
	String selectQuery = "Select sl from report where stat='0'";
	Cursor cur = db.rawQuery(selectQuery, null);
	int count = cur.getCount();
	cur.close();
	db.close();
	return count;
}	
/**
 * Number of report rows with stat "1"; equal to the size of getAllRecordS.
 */
public int getrecordss()
{
	SQLiteDatabase db = getWritableDatabase();
	String selectQuery = "Select sl from report where stat='1'";
	Cursor cur = db.rawQuery(selectQuery, null);
	int count = cur.getCount();
	cur.close();
	db.close();
	return count;
}
/**
 * Number of report rows with stat "2"; equal to the size of getAllRecordD.
 */
public int getrecordsd()
{
	SQLiteDatabase db = getWritableDatabase();
	String selectQuery = "Select sl from report where stat='2'";
	Cursor cur = db.rawQuery(selectQuery, null);
	int count = cur.getCount();
	cur.close();
	db.close();
	return count;
}
/**
 * Number of report rows in every status, including stat values other than "0", "1" and "2".
 */
public int getrecords()
{
	SQLiteDatabase db = getWritableDatabase();
	String selectQuery = "Select sl from report";
	Cursor cur = db.rawQuery(selectQuery, null);
	int count = cur.getCount();
	cur.close();
	db.close();
	return count;
}
/**
 * Returns true when a personal row with this sl exists. The value is written into the SQL text, so
 * "1" gives where sl=1, which matches the stored real 1.0. A non-integer string such as "1.5", or
 * null, makes parseInt throw NumberFormatException, so the caller gets an exception instead of
 * false.
 */
public boolean duplicate(String sl){
    
	// rejects non-numeric input before it reaches the query
	Integer.parseInt(sl);
    SQLiteDatabase db = getWritableDatabase();
    String selectQuery = "Select sl from personal where sl="+sl;
    Cursor cur=db.rawQuery(selectQuery, null);
    // A count of 0 means no match. Both branches close the cursor and the database before
    // returning.
    if(cur.getCount()==0)
    {
        cur.close();
        db.close();
        return false;
    }
    else
    {
        cur.close();
        db.close();
        return true;
    }
}

/**
 * Same check against the mouza table, with the same integer parse; useful before insertM to avoid
 * a second row with the same sl.
 */
public boolean duplicateM(String sl){

	Integer.parseInt(sl);
	SQLiteDatabase db = getWritableDatabase();
	String selectQuery = "Select sl from mouza where sl="+sl;
	Cursor cur=db.rawQuery(selectQuery, null);
	if(cur.getCount()==0)
	{
		cur.close();
		db.close();
		return false;
	}
	else
	{
		cur.close();
		db.close();
		return true;
	}
}

/**
 * Same check against the report table. It matches records in every status, not only "0".
 */
public boolean duplicateR(String sl){

	Integer.parseInt(sl);
	SQLiteDatabase db = getWritableDatabase();
	String selectQuery = "Select sl from report where sl="+sl;
	Cursor cur=db.rawQuery(selectQuery, null);
	if(cur.getCount()==0)
	{
		cur.close();
		db.close();
		return false;
	}
	else
	{
		cur.close();
		db.close();
		return true;
	}
}

/**
 * Removes every report row with this sl, whatever its status. The value is bound as a parameter,
 * so it is not parsed as an integer first. The image file named in imgurl is left in place.
 */
public void deleteR(String sl)
{
    SQLiteDatabase database = this.getWritableDatabase();
    database.execSQL("delete from report where sl=?", new Object[]{sl});
    database.close();
}
/**
 * Removes all profile rows. Afterwards getcontdetails returns an empty list and updatePP1 changes
 * nothing until insertPP1 runs again.
 */
public void delPPTable(){
	SQLiteDatabase database = this.getWritableDatabase();
	database.execSQL("delete from personal");
	database.close(); 
	}
}
