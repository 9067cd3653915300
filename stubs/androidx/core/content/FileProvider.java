// Stand-in for androidx's FileProvider: a file's content uri.
package androidx.core.content;

public class FileProvider {
    public static android.net.Uri getUriForFile(android.content.Context context, String authority, java.io.File file) {
        // Raw path; androidx maps configured roots.
        return new android.net.Uri.Builder().scheme("content").authority(authority).path(file.getPath()).build();
    }
}
