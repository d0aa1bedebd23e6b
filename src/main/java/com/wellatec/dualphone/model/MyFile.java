package com.wellatec.dualphone.model;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyFile {
    private String pathDir;

    public MyFile(String pathDir) {
        this.pathDir = pathDir;
    }

    public void storeImageBitmap(Bitmap bmp, String fileName) {
        File pictureFile = getOutputMediaFile(fileName);
        // A null file means the directory could not be created. An existing file is left
        // untouched, and only an error is logged.
        if (pictureFile == null || pictureFile.exists()) {
            Log.e("MYAPPTEST: ", "Error creating media file");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality argument 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("MYAPPTEST: ", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.e("MYAPPTEST: ", "Error accessing file: " + e.getMessage());
        }
    }

    public File getOutputMediaFile(String id){
        File mediaStorageDir = new File(this.pathDir);
        if (!mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // The name is appended as given, so a name that contains separators points into a
        // subdirectory.
        return new File(mediaStorageDir.getPath() + File.separator + id);
    }

    public void saveGif(String filename,InputStream input) {
        // The caller's stream is closed however the save ends, and so is the file.
        try (BufferedInputStream bufferedInput = new BufferedInputStream(input)) {

            ByteArrayOutputStream buffer=new ByteArrayOutputStream();
            // The stream is read one byte at a time and the whole content is held in memory first,
            // so the target file is opened and truncated only after the input has been read fully.
            int nRead;
            while((nRead=bufferedInput.read())!=-1)
                buffer.write(nRead);
            try (FileOutputStream fos = new FileOutputStream(this.pathDir + File.separator + filename)) {
                fos.write(buffer.toByteArray());
                fos.flush();
            }
            Log.e("MYAPPTEST: ", "SAVE GIF OK!");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for directories as well as files, because File.exists checks either.
     */
    public static boolean isExist(String path) {
        File file = new File(path);
        if (file.exists())
            return true;
        return false;
    }

}
