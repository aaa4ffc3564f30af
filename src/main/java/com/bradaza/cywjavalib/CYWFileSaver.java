/*
 * Static helpers for files in the app's private files directory and at the external storage root.
 * They resolve paths, read and write text, download over HTTP into a Download folder, move files
 * into an Assets folder, copy bundled assets and delete files. Methods that need a Context fetch
 * it from CYWUtil.GetInstance(), so that instance must already hold one when they are called.
 * Several methods first check with isInsideFolder that a path built from a caller's name stays
 * under its base folder. Most I/O methods catch exceptions and print them, so callers see only
 * false, an empty result or nothing. One flow: SaveFileContentFromURL writes into files/Download,
 * then SaveFileToDocumentsFromDownloads renames the file into files/Assets.
 */
package com.bradaza.cywjavalib;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class CYWFileSaver {


    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The folder
     * itself counts as inside. Adding the separator stops a sibling sharing a prefix from passing:
     * "/x/files2/a" does not start with "/x/files/".
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            String folderPath = folder.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(folderPath) || filePath.startsWith(folderPath + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as outside, so every caller rejects
            // it.
            return false;
        }
    }

    /**
     * Only builds the path: nothing is checked or created. For "a.txt" it returns the files
     * directory's absolute path followed by "/a.txt".
     */
    static String getFilePathInDocuments(String fileName)
    {
        Context ctxt = CYWUtil.GetInstance().GetContext();
        String filePath  = ctxt.getFilesDir().getAbsolutePath()+"/"+fileName;
        return filePath;
    }

    static String getFilePathInExternalStorage(String fileName)
    {
        // As a side effect this creates the Assets folder under the external storage root; the
        // result of mkdirs is not checked.
        File SDCardRoot = Environment.getExternalStorageDirectory();
        String parent_name = SDCardRoot+"/Assets";
        File assets = new File(parent_name);
        assets.mkdirs();

        File fileObj = new File(assets + "/"+fileName);
        return fileObj.getAbsolutePath();
    }

    // Reads the file line by line; line separators are not kept.
    static String getFileContents(String filePath) throws IOException {
        File file = new File(filePath);
        InputStream inputStream = new FileInputStream(file);
        // With no charset given, InputStreamReader decodes with the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder total = new StringBuilder();
        String line;
        boolean isFinish = false;
        try {
            // readLine returns null at end of stream, which ends the loop. A file holding "a\nb\n"
            // yields "ab".
            while (isFinish == false) {
                line = r.readLine();
                isFinish = line == null;
                if (line != null)
                    total.append(line);
            }
        } finally {
            r.close();
            inputStream.close();
        }
        return total.toString();
    }

    // Creates every directory in the path, including the last element.
    static void CreateFolderInPath(String filePath)
    {
        File fileObj = new File(filePath);
        if (!fileObj.exists()) {
            fileObj.mkdirs();
        }
    }

    /**
     * Makes files/Assets, the folder that SaveFileToDocumentsFromDownloads moves downloads into.
     */
    static void createAssetsDirectory()
    {
        Context ctxt = CYWUtil.GetInstance().GetContext();
        File directory = ctxt.getFilesDir();
        File assets = new File(directory + "/Assets");
        if (!assets.exists()) {
            assets.mkdirs();
        }
    }

    /**
     * Moves files/Download/<fileName> to files/Assets/<fileName> with a rename. It returns false
     * if either path leaves its folder, the rename fails or anything throws.
     */
    static boolean SaveFileToDocumentsFromDownloads(String fileName)
    {
        try
        {
            Context ctxt = CYWUtil.GetInstance().GetContext();
            File directory = ctxt.getFilesDir();
            String imagePath = directory+"/Download"+"/"+fileName;
            File file = new File(imagePath);

            File assets = new File(directory + "/Assets");
            assets.mkdirs();
            File toMove = new File(assets + "/" + fileName);
            // Both ends are checked, so a name such as "../x" can neither pull a file from outside
            // Download nor place one outside Assets.
            if (!isInsideFolder(new File(directory, "Download"), file) || !isInsideFolder(assets, toMove))
                return false;
            // An existing target is removed first because File.renameTo onto an existing file
            // behaves differently across platforms.
            if (toMove.exists()) toMove.delete();

            boolean success = file.renameTo(toMove);
            return success;
        }
        catch(Exception e)
        {
            System.out.println("Exception thrown  :" + e);
            return false;
        }
    }

    /**
     * Both arguments are used as full paths. The result is whatever renameTo reports, or false
     * after an exception.
     */
    static boolean MoveFileInDocumentFrom(String oldFilePath, String newFilePath)
    {
        try
        {
            File currentFile = new File(oldFilePath);
            File newFile = new File(newFilePath);
            if (newFile.exists())
                newFile.delete();
            boolean success = currentFile.renameTo(newFile);
            return success;
        }
        catch(Exception e)
        {
            System.out.println("Exception thrown  :" + e);
            return false;
        }
    }

    static void SaveFileContentToDocuments(String fileURL, String content)
    {
        try
        {
            boolean append = false;
            Context ctxt = CYWUtil.GetInstance().GetContext();
            // fileURL is a path relative to the files directory and may contain subfolders, which
            // must already exist.
            File newFolder = new File(ctxt.getFilesDir()+"/"+fileURL);
            if (!isInsideFolder(ctxt.getFilesDir(), newFolder))
            {
                throw new IOException("Path outside files directory");
            }
            if(newFolder.exists())
            {
                newFolder.delete();
            }
            // FileWriter uses the default charset and does not create missing parent folders. A
            // missing parent throws FileNotFoundException, which is caught and printed below.
            FileWriter fstream = new FileWriter(newFolder, append);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(content);
            // Closing the BufferedWriter flushes it and closes the FileWriter underneath.
            out.close();
        }
        catch(Exception e)
        {
            System.out.println("Exception thrown  :" + e);
        }

    }

    static void AppendFileContentToDocuments(String fileName, String newContent)
    {
        try {
            // In append mode FileWriter creates the file when it is absent and otherwise writes
            // after its current end.
            boolean append = true;
            Context ctxt = CYWUtil.GetInstance().GetContext();
            File fileObj = new File(ctxt.getFilesDir()+"/"+fileName);
            if (!isInsideFolder(ctxt.getFilesDir(), fileObj))
            {
                throw new IOException("Path outside files directory");
            }
            FileWriter fstream = new FileWriter(fileObj, append);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(newContent);
            out.close();
        }
        catch (Exception e)
        {
            System.out.println("Exception thrown  :" + e);
        }
    }

    static void SaveFileContentFromURL(String imageURL, String imageName)
    {
        try
        {
            URL url = new URL(imageURL);
            URLConnection ucon = url.openConnection();
            // Schemes such as file: are rejected here. An https URL passes because
            // HttpsURLConnection extends HttpURLConnection.
            if (!(ucon instanceof HttpURLConnection))
            {
                throw new IOException("Not an HTTP connection");
            }

            InputStream is;
            HttpURLConnection httpConn = (HttpURLConnection) ucon;
            httpConn.setAllowUserInteraction(false);
            // HttpURLConnection follows redirects only within the same protocol, so a redirect
            // from http to https ends with a non-200 code.
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            // Only a 200 response yields a body stream; any other leaves the saved file as it was.
            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                is = httpConn.getInputStream();
            }
            else
            {
                throw new IOException("HTTP " + httpConn.getResponseCode());
            }

            Context ctxt = CYWUtil.GetInstance().GetContext();
            // mkdir creates a single level, which is enough because the files directory itself
            // exists.
            File newFolder = new File(ctxt.getFilesDir()+"/Download");
            if(!newFolder.exists())
            {
                newFolder.mkdir();
            }

            File imageObj = new File(newFolder+"/"+imageName);
            // The path check comes after the connection is open, which is why it disconnects
            // before throwing.
            if (!isInsideFolder(newFolder, imageObj))
            {
                httpConn.disconnect();
                throw new IOException("Path outside download directory");
            }
            if(imageObj.exists())
            {
                imageObj.delete();
            }
            FileOutputStream fos = new FileOutputStream(imageObj);
            // This buffer is allocated on every call. Each read may fill only part of it, and the
            // loop ends when read returns -1.
            byte[] data = new byte[4931584];
            int current = 0;
            try
            {
                while((current = is.read(data)) > 0)
                {
                    fos.write(data, 0, current);
                }
            }
            finally
            {
                fos.close();
                is.close();
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception thrown  :" + e);
        }
    }

    static void RemoveFileInDocuments(String fileName)
    {
        Context ctxt = CYWUtil.GetInstance().GetContext();
        File file = new File(ctxt.getFilesDir()+"/"+fileName);
        // An empty name resolves to the files directory itself, which isInsideFolder accepts as
        // inside. This guard keeps the whole directory from being deleted.
        if (fileName.length() == 0) {
            Log.v("PathException", "Delete path is empty");
            return;
        }
        if (!isInsideFolder(ctxt.getFilesDir(), file)) {
            Log.v("PathException", "Delete path is outside files directory");
            return;
        }

        if (file.exists())
        {
            // File.delete fails on a non-empty directory, so its contents go first. The recursion
            // already deletes the directory, so the delete on the next line then simply returns
            // false.
            if (file.isDirectory())
                RemoveDirectoryRecursively(file);
            file.delete();
        }
    }

    /**
     * Depth-first: children are removed before their parent directory.
     */
    static void RemoveDirectoryRecursively(File pathToDelete)
    {
        if (pathToDelete.isDirectory()) {
            for (File child : pathToDelete.listFiles())
                RemoveDirectoryRecursively(child);
        }
        pathToDelete.delete();
    }

    /**
     * fileNewPath is used both as the asset name inside the package and as the output path
     * relative to the files directory. Its parent folders must exist. Although IOException is
     * declared, every exception is caught inside.
     */
    static void CopyFromAssets(String fileNewPath) throws IOException
    {
        try{
            Context ctxt = CYWUtil.GetInstance().GetContext();
            File directory = ctxt.getFilesDir();
            File outFile = new File(directory+"/"+fileNewPath);
            if (!isInsideFolder(directory, outFile))
            {
                throw new IOException("Path outside files directory");
            }
            // try-with-resources closes both streams even when copying throws.
            try (InputStream in = CYWUtil.GetInstance().GetContext().getAssets().open(fileNewPath);
                 OutputStream out = new FileOutputStream(outFile)) {
                copyFile(in, out);
                out.flush();
            }
        }
        catch(Exception e)
        {
            System.out.println("Out of storage Exception thrown  :" + e);
        }
    }

    static void CopyFromAssets(String fileNewPath, String directoryRelativetoDoc) throws IOException
    {
        try{
            Context ctxt = CYWUtil.GetInstance().GetContext();
            File directory = ctxt.getFilesDir();
            File outFile;
            // With an empty subfolder this writes to the same place as the one-argument overload.
            if(directoryRelativetoDoc.equals(""))
            {
                outFile = new File(directory+"/"+fileNewPath);
            }
            else {
                Log.v("CYWFileSaver", directory+"/"+directoryRelativetoDoc+"/"+fileNewPath);
                outFile = new File(directory+"/"+directoryRelativetoDoc+"/"+fileNewPath);
            }
            if (!isInsideFolder(directory, outFile))
            {
                throw new IOException("Path outside files directory");
            }
            try (InputStream in = CYWUtil.GetInstance().GetContext().getAssets().open(fileNewPath);
                 OutputStream out = new FileOutputStream(outFile)) {
                copyFile(in, out);
                out.flush();
            }
        }
        catch(Exception e)
        {
            System.out.println("Out of storage Exception thrown  :" + e);
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream and leaves both streams open; closing them is the
     * caller's job.
     */
    static void copyFile(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Moves <imgName> from the external storage root into its Assets folder by copying and then
     * deleting, rather than renaming.
     */
    static void movefile(String imgName )
    {
        String extr = Environment.getExternalStorageDirectory().toString();
        File f = new File(extr+"/"+imgName);
        File assets = new File(extr + "/Assets");
        assets.mkdirs();

        File file2 = new File(assets +"/"+imgName);
        try{
            if (!isInsideFolder(new File(extr), f) || !isInsideFolder(assets, file2))
            {
                throw new IOException("Path outside storage directory");
            }
            try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(file2)) {
                // 1024*4096 gives a 4,194,304-byte buffer.
                byte[] buf = new byte[1024*4096];
                int len;
                while ((len = in.read(buf) ) > 0) {
                    out.write(buf, 0, len);
                }
            }
            // The source is deleted only after the copy finished and both streams were closed
            // without an exception.
            f.delete();
        }
        catch(Exception e)
        {
            System.out.println("Exception thrown  :" + e);
        }
    }


    /**
     * Downloads url into <imgName> at the external storage root, replacing any existing file.
     */
    static void writeToSD(String url, String imgName )
    {
        try
        {

            File extr = Environment.getExternalStorageDirectory();
            File target = new File(extr, imgName);
            if (!isInsideFolder(extr, target))
            {
                throw new IOException("Path outside storage directory");
            }
            URL urltoget = new URL(url);
            // A non-HTTP URL makes this cast throw ClassCastException, which is caught and printed
            // below.
            HttpURLConnection c = (HttpURLConnection) urltoget.openConnection();
            c.setRequestMethod("GET");
            c.setDoInput(true);
            c.connect();
            // An error status throws here, before the target file is opened.
            InputStream isImg = c.getInputStream();
            FileOutputStream fos = new FileOutputStream(target);

            byte[] buffering = new byte[4931584];
            int read;
            try
            {
                // read returns -1 at end of stream, which ends the loop.
                while ((read = isImg.read(buffering)) > 0)
                {
                    fos.write(buffering,0,read);
                }
            }
            finally
            {
                fos.close();
                isImg.close();
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception thrown  :" + e);
        }
    }

    /**
     * Prints to standard output whether files/Assets/rend.png exists.
     */
    static void testFunction()
    {
        Context ctxt = CYWUtil.GetInstance().GetContext();

        File file = new File(ctxt.getFilesDir()+"/Assets/rend.png");
        System.out.println(file.getAbsolutePath());

        if(file.exists())
        {
            System.out.println("FileExists");
        }
        else
        {
            System.out.println("FileDoes not Exist");
        }
    }

    static String getUserAgent()
    {
        String customUserAgent = "";
        try
        {
            // String concatenation turns a null reference into the text "null", so a null value
            // here yields "null" rather than an empty string.
            customUserAgent += CYWUtil.userAgentData;
        }
        catch(Exception e)
        {
            System.out.println("Exception thrown  :" + e);
        }
        return customUserAgent;
    }

}
