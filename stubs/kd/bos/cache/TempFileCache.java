// Stand-in for the host platform's temporary file cache: keeps the file in the file service's local folder (no expiry) and gives back its path as the URL.
package kd.bos.cache;

import java.io.InputStream;
import java.util.UUID;

import kd.bos.fileservice.FileService;

public class TempFileCache {

    public String saveAsUrl(String name, InputStream in, int timeout) {
        return FileService.write("tempfile/" + UUID.randomUUID() + "/" + name, in);
    }

    public String saveAsFullUrl(String name, InputStream in, int timeout) {
        return saveAsUrl(name, in, timeout);
    }
}
