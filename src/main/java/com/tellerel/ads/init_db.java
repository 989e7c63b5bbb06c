/*
 * Stores ad rows, country names and statistics in SQLite through AndroidOpenDbHelper, and mirrors
 * per-ad use counts in the text file aldata.txt. Most methods reuse the sqliteDatabase field,
 * reopening it with getWritableDatabase and closing it before they return. The use-count writers,
 * getAd_ByType and delete_data open their own helper handles instead. Ad selection skips any ad
 * whose package PackageManager reports as installed. Counts pass from table to file and back:
 * update_Ads_Used writes both, then update_Ads_Used_FromSDcard copies every file count back into
 * the table.
 */
package com.tellerel.ads;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Wraps the ads, countries and statistics tables. The constructor also creates ConstValues.path,
 * where images and aldata.txt are kept. The promotion timers call one instance from two threads,
 * so select_Ads_Used, the one method they reach that opens and closes the shared handle, is
 * synchronized.
 */
public class init_db {
	AndroidOpenDbHelper androidOpenDbHelperObj;
	/**
	 * Opened by the constructor and reassigned by each method that uses it; those methods close it
	 * again at the end of their normal path.
	 */
	SQLiteDatabase sqliteDatabase;
	Context mContext;
	
	public init_db(Context context)
	{
		mContext=context;
		File folder = new File(ConstValues.path);
		if(!folder.exists())
				folder.mkdirs();		
		androidOpenDbHelperObj=new AndroidOpenDbHelper(mContext);
		sqliteDatabase=androidOpenDbHelperObj.getWritableDatabase();
	}
	
	
	/**
	 * Adds one row with no duplicate check and no id value; callers can test isPackageExist first.
	 */
	public void insert_Ads_T(String package_name,String ads_type,String used,String priority
			,String title_en,String title_ar,String image){
	    sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
	    ContentValues contentValues = new ContentValues();
	    contentValues.put("package",package_name);
	    contentValues.put("ads_type",ads_type);
	    contentValues.put("used",used);
	    contentValues.put("priority",priority);
	    contentValues.put("title_en",title_en);
	    contentValues.put("title_ar",title_ar);
	    contentValues.put("image",image);
	    sqliteDatabase.insert( "ads", null, contentValues);
	    sqliteDatabase.close();
	}
	
	public void insert_Countries_T(String country){
		// isCountryExist closes the shared handle, so it is reopened before the insert.
		if(!isCountryExist(country))
		{
			sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
		    ContentValues contentValues = new ContentValues();
		    contentValues.put("country",country);
		    sqliteDatabase.insert("countries", null, contentValues);
		    sqliteDatabase.close();
		}
	}
	
	public void update_Ads_Used(String id){
        try
        {
            SQLiteDatabase sqliteDatabaseU = new AndroidOpenDbHelper(mContext).getWritableDatabase();
            // If no row has this id, select_Ads_Used returns "" and Integer.valueOf throws, so the
            // catch skips both the table and the file update.
            int used=Integer.valueOf(select_Ads_Used(id));
            ContentValues contentValues = new ContentValues();
            // The pre-increment makes the table and the file line carry the new count, e.g. 2
            // becomes 3.
            contentValues.put("used",++used);
            String whereClauseArgument[]={id};
            System.out.println("whereClauseArgument[0] is :"+whereClauseArgument[0]);
            sqliteDatabaseU.update("ads", contentValues, "id=?",whereClauseArgument);
            sqliteDatabaseU.close();

            // mirror the new count into the line for this id in aldata.txt
            File file= new File(ConstValues.path+"/aldata.txt");
            BufferedReader dataIO = new BufferedReader(new FileReader(file));
            String strLine = new String();
            String storedString = new String();
            while( (strLine = dataIO.readLine()) != null){
                // The match includes both separators, so for id 5 the line "#5#2#" becomes "#5#3#"
                // while "#51#4#" is left alone.
                if(strLine.startsWith("#"+id+"#"))
                    strLine="#"+id+"#"+ used +"#";
                if(storedString.length() > 0 )
                    storedString+= "\n" + strLine; //if string is not empty, separates lines with a newline
                else
                    storedString+= strLine;
            }
            dataIO.close();
            // The reader is closed first, then the file is rewritten whole from storedString, with
            // lines joined by "\n" and no trailing newline.
            FileWriter out = new FileWriter(file);
            out.write(storedString);
            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

	}
	
	public void update_Ads_Used_FromSDcard(){

        try {
            SQLiteDatabase sqliteDatabaseU = new AndroidOpenDbHelper(mContext).getWritableDatabase();
            File file= new File(ConstValues.path+"/aldata.txt");
            BufferedReader dataIO = new BufferedReader(new FileReader(file));
            String strLine = new String();
            String storedString = new String();
            int id=0;
            int used=0;

            while( (strLine = dataIO.readLine()) != null){
                // Lines are joined with "$$" and split again below; the pattern is escaped because
                // split takes a regular expression, in which $ is an anchor.
                storedString+= strLine + "$$";
            }
            dataIO.close();

            String[] entries = storedString.split("\\$\\$");

            for (int i=0;i<entries.length;i++)
            {
                // Entries have the form "#id#count#", so the leading "#" is dropped before splitting.
                String[] fields = entries[i].substring(1).split("#");
                // For "#5#3#" the fields are "5" and "3", since split drops the trailing empty
                // string. An entry holding only an id keeps the used value of the previous entry,
                // or 0 for the first. An empty line makes substring(1) throw, and the catch ends
                // the whole pass.
                if(fields.length==1)
                    id=Integer.valueOf(fields[0]);
                else if(fields.length==2)
                {
                    id=Integer.valueOf(fields[0]);
                    used=Integer.valueOf(fields[1]);
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put("used",used);
                String whereClauseArgument[]={id+""};
                System.out.println("whereClauseArgument[0] is :"+whereClauseArgument[0]);
                // Every entry is written, even when its id has no row; such an update changes
                // nothing.
                sqliteDatabaseU.update("ads", contentValues, "id=?",whereClauseArgument);
            }
            sqliteDatabaseU.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
	}
	/**
	 * Removes every ad row; the statistics and countries tables are left as they are.
	 */
	public void delete_Ads_T(){
	    sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
	    sqliteDatabase.delete( "ads", null, null);
	    sqliteDatabase.close();
	}	
	
	/**
	 * Returns the used value of the last row matching id, or "" when none matches or the query
	 * fails. update_Ads_Used calls it while holding its own separate handle.
	 */
	public synchronized String select_Ads_Used(String id){
		String used="";
		try
		{
		    sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
		    Cursor resultSet = sqliteDatabase.query("ads",null,"id = ?",new String[]{ id } , null,null, null);
		    while (resultSet.moveToNext())
		    {
		     used = resultSet.getString(resultSet.getColumnIndex("used"));
		    }
		    resultSet.close();
		    sqliteDatabase.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	    return used;
	}

	/**
	 * True when at least one row has this exact name; an error is printed and reported as false.
	 */
	public boolean isCountryExist(String country){
		boolean exist=false;
		try
		{
		    sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
		    Cursor resultSet = sqliteDatabase.query("countries",null,"country = ?",new String[]{ country } , null,null, null);
		    while (resultSet.moveToNext())
		    {
		    	exist=true;
		    }
		    resultSet.close();
		    sqliteDatabase.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return exist;
	}
	/**
	 * Matches on package and type together, so the same package may exist under another ads_type.
	 */
	public boolean isPackageExist(String packageName,String type){
		boolean exist=false;
		try
		{
		    sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
		    Cursor resultSet = sqliteDatabase.query("ads",null,"package = ? and ads_type = ?",new String[]{ packageName,type } , null,null, null);
		    while (resultSet.moveToNext())
		    {
		    	exist=true;
		    }
		    resultSet.close();
		    sqliteDatabase.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return exist;
	}
	/**
	 * Returns true as soon as the ads table holds any row, and false for an empty table or a
	 * failed query.
	 */
	public boolean isDBFull(){
		boolean exist=false;
		try
		{
		    sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
		    Cursor resultSet = sqliteDatabase.query("ads",null,null,null , null,null, null);
		    while (resultSet.moveToNext())
		    {
		    	exist=true;
		    }
		    resultSet.close();
		    sqliteDatabase.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return exist;
	}
	/**
	 * Clears ads, statistics and countries in that order, each with a fresh helper; an exception
	 * stops the remaining deletes without any report.
	 */
	public void delete_data(){
		try
		{
			SQLiteDatabase sqliteDBD = new AndroidOpenDbHelper(mContext).getWritableDatabase();
			sqliteDBD.delete("ads", null, null);
			sqliteDBD.close();
			sqliteDBD = new AndroidOpenDbHelper(mContext).getWritableDatabase();
			sqliteDBD.delete("statistics", null, null);
			sqliteDBD.close();
			sqliteDBD = new AndroidOpenDbHelper(mContext).getWritableDatabase();
			sqliteDBD.delete("countries", null, null);
			sqliteDBD.close();
		}
		catch(Exception e)
		{
		}
	}


	/**
	 * Walks rows in the table's default order and returns the first whose package is not
	 * installed, as eight strings in column order. It returns null when every package is
	 * installed, the table is empty or the query fails.
	 */
	public String[] getAd(){
		String[] ad_details=null;
		try
		{
		    sqliteDatabase = androidOpenDbHelperObj.getWritableDatabase();
		    Cursor resultSet = sqliteDatabase.query("ads",null,null,null , null,null, null);
		    while (resultSet.moveToNext())
		    {
		    	String id=resultSet.getString(resultSet.getColumnIndex("id"));
		    	String package_name=resultSet.getString(resultSet.getColumnIndex("package"));
		    	String ads_type=resultSet.getString(resultSet.getColumnIndex("ads_type"));
		    	String ads_used=resultSet.getString(resultSet.getColumnIndex("used"));
		    	String ads_priority=resultSet.getString(resultSet.getColumnIndex("priority"));
		    	String ads_title_en=resultSet.getString(resultSet.getColumnIndex("title_en"));
		    	String ads_title_ar=resultSet.getString(resultSet.getColumnIndex("title_ar"));
		    	String image=resultSet.getString(resultSet.getColumnIndex("image"));
		    	if(!isPackageInstalled(package_name)){
		    		ad_details= new String[]{ id,package_name,ads_type,ads_used,ads_priority,ads_title_en,ads_title_ar,image };
		    		break;
		    	}
		    }
		    resultSet.close();
		    sqliteDatabase.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ad_details;
	}


	/**
	 * Gives the same eight-field result as getAd, but only for one ads_type and in ascending order
	 * of the used column; HouseAds passes "FULL".
	 */
	public String[] getAd_ByType(String adType){
		String[] ad_details=null;
		try
		{
            SQLiteDatabase sqliteDatabaseG = new AndroidOpenDbHelper(mContext).getWritableDatabase();
            Cursor resultSet = sqliteDatabaseG.query("ads",null,"ads_type = ?",new String[]{adType} , null,null, "used");
		    while (resultSet.moveToNext())
		    {
		    	String id=resultSet.getString(resultSet.getColumnIndex("id"));
		    	String package_name=resultSet.getString(resultSet.getColumnIndex("package"));
		    	String ads_type=resultSet.getString(resultSet.getColumnIndex("ads_type"));
		    	String ads_used=resultSet.getString(resultSet.getColumnIndex("used"));
		    	String ads_priority=resultSet.getString(resultSet.getColumnIndex("priority"));
		    	String ads_title_en=resultSet.getString(resultSet.getColumnIndex("title_en"));
		    	String ads_title_ar=resultSet.getString(resultSet.getColumnIndex("title_ar"));
		    	String image=resultSet.getString(resultSet.getColumnIndex("image"));
		    	if(!isPackageInstalled(package_name)){
		    		ad_details= new String[]{id,package_name,ads_type,ads_used,ads_priority,ads_title_en,ads_title_ar,image};
		    		break;
		    	}
		    }
            resultSet.close();
            sqliteDatabaseG.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return ad_details;
	}

    Boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = mContext.getPackageManager();
        Boolean b = false;

        try {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device,
            // and that is the only case reported as false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            b = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            b = false;
        }

        return b;
    }


}
