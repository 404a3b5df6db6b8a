/*
 * Computes a CRC32 over a zip file's central directory rather than its entries.
 * readEndOfCentralDir finds the end record by scanning backward from the end of the file and
 * returns the directory's size and offset. computeCrc then reads that range in chunks.
 * computeFileCrc opens the file read-only, runs both steps and closes it even when one of them
 * throws.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

public final class ZipChecksum {

    public static class CentralDirectory {
        /** Size of the central directory, in bytes. */
        public long centralDirSize;

        /** Offset of the central directory, in bytes. */
        public long centralDirOffset;
    }

    public static long computeCrc(final RandomAccessFile ram, final CentralDirectory cd) throws IOException {
        final long fileCrc;
        final CRC32 crc = new CRC32();
        long offset = cd.centralDirOffset;
        long size = cd.centralDirSize;
        ram.seek(offset);
        // Reads at most 16384 bytes per call and stops when size reaches zero or the file ends; a
        // 40000-byte directory is read as 16384, 16384 and 7232 bytes.
        int readSize = (int)Math.min(16384L, size);
        byte[] bytes = new byte[16384];
        int numBytesRead = ram.read(bytes, 0, readSize);
        while (numBytesRead != -1) {
            crc.update(bytes, 0, numBytesRead);
            size -= numBytesRead;
            if (size == 0L) {
                break;
            }
            readSize = (int)Math.min(16384L, size);
            numBytesRead = ram.read(bytes, 0, readSize);
        }
        fileCrc = crc.getValue();
        return fileCrc;
    }

    public static CentralDirectory readEndOfCentralDir(final RandomAccessFile ram) throws IOException, ZipException {
        // A file shorter than 22 bytes cannot hold the end record and is rejected; otherwise the
        // scan starts 22 bytes before the end and moves back one byte at a time, at most 65536
        // bytes further.
        long scanOffset = ram.length() - 22L;
        if (scanOffset < 0L) {
            throw new ZipException("File too short to be a zip file: " + ram.length());
        }
        long stopOffset = scanOffset - 65536L;
        if (stopOffset < 0L) {
            stopOffset = 0L;
        }
        // Zip fields are little-endian while readInt reads big-endian, so the signature is
        // compared byte-reversed, and the size and offset below are reversed and masked to
        // unsigned 32-bit values.
        final int endSigReversed = Integer.reverseBytes(101010256);
        do {
            ram.seek(scanOffset);
            if (ram.readInt() == endSigReversed) {
                // The four skipped two-byte fields lie between the signature and the directory
                // size.
                ram.skipBytes(2);
                ram.skipBytes(2);
                ram.skipBytes(2);
                ram.skipBytes(2);
                final CentralDirectory cd = new CentralDirectory();
                cd.centralDirSize = Integer.reverseBytes(ram.readInt()) & 0xFFFFFFFFL;
                cd.centralDirOffset = Integer.reverseBytes(ram.readInt()) & 0xFFFFFFFFL;
                return cd;
            }
            --scanOffset;
        } while (scanOffset >= stopOffset);
        throw new ZipException("End Of Central Directory signature not found");
    }

    public static long computeFileCrc(final File file) throws IOException {
        final RandomAccessFile ram = new RandomAccessFile(file, "r");
        try {
            final CentralDirectory directory = readEndOfCentralDir(ram);
            return computeCrc(ram, directory);
        }
        finally {
            ram.close();
        }
    }
}
