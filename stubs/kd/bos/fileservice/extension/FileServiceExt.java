// Stand-in for the host platform's file service extension: turns a stored file's URL into its real path in the local folder.
package kd.bos.fileservice.extension;

import kd.bos.fileservice.FileService;

public class FileServiceExt {

    /** The real path of the file the URL names; an empty URL stays as it is. */
    public String getRealPath(String url) {
        return url == null || url.isEmpty() ? url : FileService.file(url).getPath();
    }
}
