/*
 * Creates or upgrades the app's SQLite database by running every statement of the raw sql
 * resource. onCreate and onUpgrade share runSchema, and the version given to the constructor
 * decides which of them the framework calls.
 */
package com.torronex.bugzillaclient.assist;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torronex.bugzillaclient.R;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "bugzilla_client.db";
	private Context context;

	public DatabaseHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		runSchema(db);
	}

	// Every statement in res/raw/sql only creates what is missing, so running it again
	// keeps the stored servers, bookmarks and settings.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		runSchema(db);
	}

	private void runSchema(SQLiteDatabase db) {
		String schema;
		try {
			InputStream in = context.getResources().openRawResource(R.raw.sql);
			// The \A delimiter makes the whole stream one token; an empty resource gives no token
			// and so an empty schema.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			schema = scanner.hasNext() ? scanner.next() : "";
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (String statement : schema.split(";")) {
			// Skips blank pieces, such as the text after the final semicolon.
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}
}
