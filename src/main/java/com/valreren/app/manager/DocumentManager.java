/*
 * Maps document URLs to files in the app's external "documents" directory. Each file is named by
 * the Tools.md5 result for its URL, so for a given URL getOutputStream writes to the same path
 * that documentExists checks.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class DocumentManager extends BaseManager{

	File dir;

	public DocumentManager(Context context) {
		super(context);
		// getExternalFilesDir can return null when external storage is unavailable. In that case
		// the constructor skips creating the directory.
		dir = context.getExternalFilesDir("documents");
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}

	public String getHash(String src) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		return Tools.md5(src);
	}

	public OutputStream getOutputStream(String url)
			throws FileNotFoundException, UnsupportedEncodingException,
			NoSuchAlgorithmException {
		return new FileOutputStream(getFilePath(url));
	}

	public File getFilePath(String url) throws UnsupportedEncodingException,
			NoSuchAlgorithmException {
		return new File(dir, getHash(url));
	}

	/**
	 * Returns false both when the file is absent and when its name cannot be computed; the
	 * exception is only printed.
	 */
	public boolean documentExists(String url) {
		try {
			File file = getFilePath(url);
			return file.exists();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return false;
	}
}
