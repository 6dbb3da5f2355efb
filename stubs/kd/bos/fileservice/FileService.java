// Stand-in for the host platform's attachment file service: files kept in a folder under the system temp directory, their paths serving as URLs.
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.Recorder;

public class FileService {
    /** The folder the files are kept in. */
    public static final String ROOT = new File(System.getProperty("java.io.tmpdir"), "hlcm-files").getAbsolutePath();

    /**
     * The file a URL or path names: a download URL's path= parameter is decoded first; a path
     * into the folder is cut from the folder on; a path that names an existing file elsewhere
     * stays; any other path is taken inside the folder.
     */
    public static File file(String url) {
        String path = url == null ? "" : url;
        int at = path.indexOf("path=");
        if (at >= 0) {
            path = path.substring(at + 5).split("&")[0];
            try {
                path = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        at = path.indexOf(ROOT);
        if (at >= 0) {
            return new File(path.substring(at));
        }
        File file = new File(path.startsWith("file:") ? path.substring(5) : path);
        return file.isFile() ? file : new File(ROOT, path);
    }

    /** Writes the stream to the path inside the folder and gives back the file's path. */
    public static String write(String path, InputStream in) {
        int at = path.indexOf(ROOT);
        File file = at >= 0 ? new File(path.substring(at)) : new File(ROOT, path);
        try {
            file.getParentFile().mkdirs();
            long size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Recorder.record("FileService", "wrote " + file + " (" + size + " bytes)");
            return file.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String upload(FileItem item) {
        return write(item.getPath(), item.getInputStream());
    }

    public InputStream getInputStream(String url) {
        try {
            return new FileInputStream(file(url));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean exists(String url) {
        return file(url).isFile();
    }

    public void delete(String url) {
        File file = file(url);
        Recorder.record("FileService", "delete " + file + (file.delete() ? "" : " (not there)"));
    }

    public long getFileSize(String url) {
        return file(url).length();
    }
}
