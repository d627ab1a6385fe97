/*
 * Ships a prebuilt SQLite database that is packaged as an app asset, and opens it from the app's
 * databases directory. When the constructor is asked to, it checks for the file and, if it is
 * absent, lets SQLiteOpenHelper create an empty one, closes it, then overwrites it with the asset
 * of the same name. openDatabase then opens the file directly and caches the handle in a field,
 * which close clears along with the helper's own connection. onCreate and onUpgrade are empty, so
 * the helper adds no schema of its own.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private final String databaseName;
	private final String databasePath;
	private SQLiteDatabase database;

	public DatabaseHelper( Context context, String name, boolean createIfNeeded )
	{
		super( context, name, null, 1 );
		this.databaseName = name;
		// Must be set before createDatabaseIfMissing runs, because getDatabaseFilePath reads it.
		this.databasePath = this.getDataDirPath( context );

		if( createIfNeeded )
		{
			this.createDatabaseIfMissing( context );
		}
	}

	private boolean isDatabaseExisting()
	{
		return new File( this.getDatabaseFilePath() ).exists();
	}

	private void copyDatabaseFromAssets( Context context ) throws IOException
	{
		AssetManager manager = context.getAssets();
		try( InputStream is = manager.open( this.databaseName );
			OutputStream os = new FileOutputStream( this.getDatabaseFilePath() ) )
		{
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; each pass writes only the
			// bytes actually read.
			while ( ( length = is.read( buffer ) ) > 0 )
			{
				os.write( buffer, 0, length );
			}
			os.flush();
		}
	}

	private String getDatabaseFilePath()
	{
		// The directory path already ends in "/", so "/data/data/pkg/databases/" plus "app.db"
		// gives a full file path.
		return this.databasePath + this.databaseName;
	}

	private String getDataDirPath( Context context )
	{
		// On API 17 and later the data directory comes from ApplicationInfo; older versions build
		// the conventional path from the package name.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
		{
			return context.getApplicationInfo().dataDir + "/databases/";
		}

		return "/data/data/" + context.getPackageName() + "/databases/";
	}

	private void createDatabaseIfMissing( Context context )
	{
		boolean dbExist = this.isDatabaseExisting();

		if ( !dbExist )
		{
			// open and close an empty database before overwriting it with the asset copy
			this.getReadableDatabase();
			this.close();

			try
			{
				this.copyDatabaseFromAssets( context );

				Log.e( "SQLiteDatabaseHelper", "createDatabase database created" );
			}
			catch ( IOException e )
			{
				// The checked IOException becomes an Error, so a failed copy escapes the
				// constructor past any catch of Exception.
				throw new Error( "ErrorCopyingDataBase" );
			}
		}
	}

	private boolean isDatabaseOpen()
	{
		return ( this.database != null );
	}

	@Override
	public synchronized void close()
	{
		// The handle from openDatabase is closed first, then super closes the helper's own
		// connection.
		if ( this.database != null )
		{
			this.database.close();
			this.database = null;
		}

		super.close();
	}

	@Override public void onCreate( SQLiteDatabase db ) { }

	@Override public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) { }

	public boolean openDatabase()
	{
		if ( !this.isDatabaseOpen() )
		{
			// Opened only while the field is null, so repeated calls reuse one handle;
			// CREATE_IF_NECESSARY makes an empty file if no copy was made.
			this.database = SQLiteDatabase.openDatabase( this.getDatabaseFilePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY );
		}

		return this.database != null;
	}

	// The database that openDatabase opened, or null when it is not open
	public SQLiteDatabase getDatabase()
	{
		return this.database;
	}
}
