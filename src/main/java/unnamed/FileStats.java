/*
 * Returns the lstat status of a path, which describes a symbolic link itself rather than its
 * target.
 */
package unnamed;

import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

public final class FileStats {

    public static StructStat statLink(final String path) throws ErrnoException {
        return Os.lstat(path);
    }
}
