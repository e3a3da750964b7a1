/*
 * Manages files: it lists the external storage root, creates directories and files, checks
 * existence, and copies streams into files. write2SDFromInput makes the directory, creates the
 * file, then copies the stream in 4096-byte chunks; errors are printed, not thrown, and it returns
 * the file, or null if creation failed.
 */
package com.velradex.android.happypai.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{

    public File[] getRootFileList() {
        File root = Environment.getExternalStorageDirectory();
        return root.listFiles();
    }

    public File createFileInSDCard(String fileName, String dir) throws IOException {
        File file = new File(dir + File.separator + fileName);
        System.out.println("file---->" + file);
        // An existing file is kept here, and the FileOutputStream opened afterward truncates it.
        file.createNewFile();
        return file;
    }

    public File creatSDDir(String dirName) {
        File dir = new File(dirName);
        System.out.println(dir.mkdirs());
        return dir;
    }

    public boolean isFileExist(String fileName, String path) {
        // No separator is inserted, so path needs a trailing one, e.g. "/a/" plus "b.txt" gives
        // "/a/b.txt".
        File file = new File(path + fileName);
        return file.exists();
    }

    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            creatSDDir(path);
            file = createFileInSDCard(fileName, path);
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
}
