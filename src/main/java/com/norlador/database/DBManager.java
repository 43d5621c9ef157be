/*
 * Opens the app's SQLite database from a fixed path in its data directory, copying the bundled raw
 * resource there the first time the file is missing. Callers run openDatabase before getDatabase,
 * which returns null until an open succeeds. closeDatabase closes the open handle.
 */
package com.norlador.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.norlador.hangzhougarden.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager  {
	public static final String PACKAGE_NAME ="com.norlador.hangzhougarden";   
	/**
	 * With a data directory of "/data" this gives "/data/data/com.norlador.hangzhougarden".
	 */
	public static final String DB_PATH = 
					"/data"+ Environment.getDataDirectory().getAbsolutePath() + "/"+ PACKAGE_NAME ;  
	/**
	 * Joined to DB_PATH with "/" to form the file opened below.
	 */
	public static final String DB_NAME = "hzzwydb.db";
	/**
	 * Stays null until openDatabase succeeds or setDatabase is called.
	 */
	private SQLiteDatabase database;  
	private Context context;  
	
    public DBManager(Context context) {   
    	this.context = context;   
	}  
    
    public SQLiteDatabase getDatabase(){
    	return database;
    }
    
    /**
     * closeDatabase closes whatever handle was set here.
     */
    public void setDatabase(SQLiteDatabase database){
    	this.database = database;
    }

    //打开数据库
    public void openDatabase() {   
        Log.v("myTag","数据库存放的路径"+DB_PATH+ "/"+DB_NAME);   
        // Stores the result even when it is null after a failed copy or open.
        this.database = this.openDatabase(DB_PATH+"/"+DB_NAME);   
    }   

    //拷贝数据库文件并打开数据库
    private SQLiteDatabase openDatabase(String dbfile) {   
        try {
            //如果该数据库文件不存在，从资源文件中拷贝数据库
            if (!(new File(dbfile).exists())) {   
            	Log.v("myTag","数据库不存在，执行导入数据库操作");
                // Streams the resource in chunks of up to 400000 bytes; the loop stops when read
                // returns -1 at the end.
                InputStream is = this.context.getResources().openRawResource(   
                        R.raw.hzzwydb);   
                FileOutputStream fos = new FileOutputStream(dbfile);
                Log.v("myTag","提取数据库的路径"+fos);
                byte[] buffer = new byte[400000];   
                int count = 0;   
                while ((count = is.read(buffer)) > 0) {   
                    fos.write(buffer, 0, count);   
                }   
                fos.close();   
                is.close();   
            }   
            // Opens the copied or existing file, and creates an empty database only if the file is
            // still absent.
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile,
                  null);   
            Log.v("myTag","数据库已存在，直接打开数据库");
            return database;   
        } catch (FileNotFoundException e) {   
            Log.v("myTag","File not found(DBManager)");   
            e.printStackTrace();   
        } catch (IOException e) {   
        	Log.v("myTag","IO exception(DBManager)");   
            e.printStackTrace();   
            // A partly written copy is removed, so the next start copies it again.
            new File(dbfile).delete();
        }   
        // Reached only when one of the exceptions above was caught.
        return null;   
    }   

    //关闭数据库
    public void closeDatabase() {   
        // Does nothing when openDatabase could not copy or open the database.
        if (this.database == null) {
            return;
        }
        this.database.close();
    }    
    
    
}
