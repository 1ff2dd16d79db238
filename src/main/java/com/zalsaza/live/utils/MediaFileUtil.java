/*
 * Reads and writes a fixed 20-byte little-endian header at the start of media files: uid, seq id,
 * a 2-byte marker, version, encryption type, codec, an extend byte, frame size and a 4-byte
 * length. Each getter opens the file, seeks to its field's offset, decodes the field and returns 0
 * if opening or reading fails. A file is written by emitting the header with a zero length, and
 * writeLength later patches that length in place. verifyFile and getDispDuration check the marker
 * before trusting the rest.
 */
package com.zalsaza.live.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MediaFileUtil {
    /**
     * Sum of all *_BYTE sizes: 4+4+2+1+1+1+1+2+4 = 20.
     */
    public static final int HEAD_LENGTH = 20;
    public static final int DEFAULT_SEQ_ID = 0;
    /**
     * Written into the marker field by both header builders and compared against by
     * getDispDuration and verifyFile.
     */
    public static final int VERIFY_VAL = 43690;
    public static final int VERSION_VAL = 1;
    public static final int ENCRYPT_TYPE_VAL = 0;
    public static final int EXTEND_VAL = 0;

    public static final int UID_OFFSET = 0;
    /**
     * Qualified names let these offsets refer to sizes declared further down; as constant
     * expressions they resolve to 4, 8, 10, 11, 12, 13, 14 and 16 for SEQID through LENGTH.
     */
    public static final int SEQID_OFFSET = UID_OFFSET + MediaFileUtil.UID_BYTE;
    public static final int VERIFY_OFFSET = SEQID_OFFSET + MediaFileUtil.SEQID_BYTE;
    public static final int VERSION_OFFSET = VERIFY_OFFSET + MediaFileUtil.VERIFY_BYTE;
    public static final int ENCRYPT_OFFSET = VERSION_OFFSET + MediaFileUtil.VERSION_BYTE;
    public static final int CODEC_OFFSET = ENCRYPT_OFFSET + MediaFileUtil.ENCRYPT_BYTE;
    public static final int EXTEND_OFFSET = CODEC_OFFSET + MediaFileUtil.CODEC_BYTE;
    public static final int FRAMESIZE_OFFSET = EXTEND_OFFSET + MediaFileUtil.EXTEND_BYTE;
    public static final int LENGTH_OFFSET = FRAMESIZE_OFFSET + MediaFileUtil.FRAMESIZE_BYTE;

    public static final int UID_BYTE = 4;
    public static final int SEQID_BYTE = 4;
    public static final int VERIFY_BYTE = 2;
    public static final int VERSION_BYTE = 1;
    public static final int ENCRYPT_BYTE = 1;
    public static final int CODEC_BYTE = 1;
    public static final int EXTEND_BYTE = 1;
    public static final int FRAMESIZE_BYTE = 2;
    public static final int LENGTH_BYTE = 4;

    /**
     * Reads bytes 0-3 as a little-endian int; a missing file yields 0, and a file shorter than 4
     * bytes leaves the unread bytes zero.
     */
    public static final int getUid(String uri) {
        File file = new File(uri);
        RandomAccessFile raf = null;
        int ret = 0;
        byte[] data = new byte[4];

        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(UID_OFFSET);
            raf.read(data);
            ret = byte4ToInt(data);

            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the 2-byte marker at offset 8 as a value from 0 to 65535, or 0 when the file cannot
     * be opened or read.
     */
    public static final int getVerify(String uri) {
        File file = new File(uri);
        RandomAccessFile raf = null;
        int ret = 0;
        byte[] data = new byte[2];

        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(VERIFY_OFFSET);
            raf.read(data);
            ret = byte2ToInt(data);

            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static final int getCodec(String uri) {
        File file = new File(uri);
        RandomAccessFile raf = null;
        int ret = 0;
        byte data = 0;

        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(CODEC_OFFSET);
            // readByte throws EOFException, caught as an IOException, when the file ends before
            // offset 12, so the result stays 0.
            data = raf.readByte();
            ret = byteToInt(data);

            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Covers the case where readByte throws before the close above; closing an already
            // closed file again has no effect.
            closeQuietly(raf);
        }

        return ret;
    }

    public static final int getframeSize(String uri) {
        File file = new File(uri);
        RandomAccessFile raf = null;
        int ret = 0;
        byte[] data = new byte[2];

        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(FRAMESIZE_OFFSET);
            raf.read(data);
            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decoded after the try, so a failed open or read still returns 0 from the zero-filled
        // buffer.
        ret = byte2ToInt(data);

        return ret;
    }

    /**
     * Length field at offset 16, read as a signed little-endian int.
     */
    public static final int getLength(String uri) {
        File file = new File(uri);
        RandomAccessFile raf = null;
        int ret = 0;
        byte[] data = new byte[4];

        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(LENGTH_OFFSET);
            raf.read(data);
            ret = byte4ToInt(data);

            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Single unsigned byte at offset 10, from 0 to 255; it is also 0 when the file is missing or
     * too short.
     */
    public static final int getVersion(String uri) {
        File file = new File(uri);
        RandomAccessFile raf = null;
        int ret = 0;
        byte data = 0;

        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(VERSION_OFFSET);
            data = raf.readByte();
            ret = byteToInt(data);

            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(raf);
        }

        return ret;
    }

    /**
     * Writes all 20 header bytes in field order. The seq id is always 0 and the length is four
     * zero bytes, to be filled in by writeLength once known; IOException from the stream
     * propagates.
     */
    public static final void writeHead(FileOutputStream fOut, int uid, int codec, int framesize) throws IOException {
        byte[] uidByte = intTo4Bytes(uid);
        byte[] seqidByte = intTo4Bytes(0);
        byte[] verifyByte = intTo2Bytes(VERIFY_VAL);
        byte versionByte = intToByte(VERSION_VAL);
        byte encryptTypeByte = intToByte(ENCRYPT_TYPE_VAL);
        byte codecByte = intToByte(codec);
        byte extendByte = intToByte(EXTEND_VAL);
        byte[] frameSizeByte = intTo2Bytes(framesize);
        byte[] length = new byte[4];

        fOut.write(uidByte);
        fOut.write(seqidByte);
        fOut.write(verifyByte);
        fOut.write(versionByte);
        fOut.write(encryptTypeByte);
        fOut.write(codecByte);
        fOut.write(extendByte);
        fOut.write(frameSizeByte);
        fOut.write(length);
    }

    /**
     * Produces the same bytes as writeHead minus the trailing length field, so the array is 16
     * bytes long rather than HEAD_LENGTH.
     */
    public static final byte[] MakeFileHeader(int uid, int codec, int framesize) {
        byte[] uidByte = intTo4Bytes(uid);
        byte[] seqidByte = intTo4Bytes(0);
        byte[] verifyByte = intTo2Bytes(VERIFY_VAL);
        byte versionByte = intToByte(VERSION_VAL);
        byte encryptTypeByte = intToByte(ENCRYPT_TYPE_VAL);
        byte codecByte = intToByte(codec);
        byte extendByte = intToByte(EXTEND_VAL);
        byte[] frameSizeByte = intTo2Bytes(framesize);

        byte[] header = new byte[uidByte.length + seqidByte.length + verifyByte.length + 1 + 1 + 1 + 1 + frameSizeByte.length];
        int pos = 0;
        System.arraycopy(uidByte, 0, header, pos, uidByte.length);
        pos += uidByte.length;
        System.arraycopy(seqidByte, 0, header, pos, seqidByte.length);
        pos += seqidByte.length;
        System.arraycopy(verifyByte, 0, header, pos, verifyByte.length);
        pos += verifyByte.length;
        header[pos] = versionByte;
        pos++;
        header[pos] = encryptTypeByte;
        pos++;
        header[pos] = codecByte;
        pos++;
        header[pos] = extendByte;
        pos++;
        System.arraycopy(frameSizeByte, 0, header, pos, frameSizeByte.length);
        pos += frameSizeByte.length;

        return header;
    }

    /**
     * Overwrites only bytes 16-19 with length in little-endian order. Mode "rw" creates the file
     * if it is absent, and failures are printed rather than thrown.
     */
    public static final void writeLength(String uri, int length) {
        if (null == uri) {
            return;
        }

        File file = new File(uri);
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "rw");
            byte[] data = intTo4Bytes(length);
            raf.seek(LENGTH_OFFSET);
            raf.write(data);

            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(raf);
        }
    }

    /**
     * Returns the raw length field; getDispDuration treats it as milliseconds.
     */
    public static final int getDuration(String uri) {
        if (null == uri) {
            return 0;
        }

        return getLength(uri);
    }

    public static final String getDispDuration(String uri) {
        if (null == uri) {
            return "";
        }

        // Files without the marker show an empty label instead of a duration.
        if (getVerify(uri) != VERIFY_VAL) {
            return "";
        }

        // Rounds to whole seconds: 125400 ms becomes 125.4, then 125 s, which is split as 2 min 5
        // s and shown as "  02:05  ". Minutes are not capped, so 3600000 ms gives "60:00".
        int duration = Math.round((float) getDuration(uri) / 1000);

        int minute = duration / 60;
        int second = duration - minute * 60;

        String ret = "  " + String.format("%02d:%02d", minute, second) + "  ";

        return ret;
    }

    /**
     * Rejects null paths, missing files and files shorter than the header, then requires the
     * marker and a version no higher than VERSION_VAL; each check reopens the file.
     */
    public static final boolean verifyFile(String uri) {
        if (null == uri) {
            return false;
        }

        File file = new File(uri);
        if (!file.exists()) {
            return false;
        }

        if (file.length() < HEAD_LENGTH) {
            return false;
        }

        if (getVerify(uri) != VERIFY_VAL) {
            return false;
        }

        if (getVersion(uri) > VERSION_VAL) {
            return false;
        }

        int codec = getCodec(uri);
        if (codec != 0x01 && codec != 0x03) {
            if (codec != 0x02 && codec != 0x03 && codec != 0x17 && codec != 0x15 && codec != 0x00) {
                return true;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Little-endian: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
     */
    public static final byte[] intTo4Bytes(int val) {
        byte[] result = new byte[4];
        result[0] = (byte) (val & 0xFF);
        result[1] = (byte) ((val >> 8) & 0xFF);
        result[2] = (byte) ((val >> 16) & 0xFF);
        result[3] = (byte) ((val >> 24) & 0xFF);

        return result;
    }

    /**
     * Inverse of intTo4Bytes, so {0x2C, 0x01, 0, 0} gives 300. Masking each byte with 0xFF stops
     * sign extension, but the top byte keeps its sign, so a set high bit yields a negative int.
     * Needs at least 4 elements.
     */
    public static final int byte4ToInt(byte[] data) {
        int ret = 0;
        ret = data[0] & 0xFF;
        ret |= ((data[1] << 8) & 0xFF00);
        ret |= ((data[2] << 16) & 0xFF0000);
        ret |= ((data[3] << 24) & 0xFFFFFFFF);

        return ret;
    }

    /**
     * Keeps only the low 16 bits, so 70000 is stored as 4464.
     */
    public static final byte[] intTo2Bytes(int val) {
        byte[] result = new byte[2];
        result[0] = (byte) (val & 0xFF);
        result[1] = (byte) ((val >> 8) & 0xFF);

        return result;
    }

    /**
     * The result is always between 0 and 65535 because both bytes are masked.
     */
    public static final int byte2ToInt(byte[] data) {
        int ret = 0;
        ret = data[0] & 0xFF;
        ret |= ((data[1] << 8) & 0xFF00);

        return ret;
    }

    public static final byte intToByte(int val) {
        return (byte) (val & 0xFF);
    }

    /**
     * Unsigned view of a byte: (byte) -1 gives 255.
     */
    public static final int byteToInt(byte data) {
        int ret = 0;
        ret = data & 0xFF;

        return ret;
    }

    /**
     * Packs ver into the low nibble of byte 0 and the low 4 bits of para into the high nibble;
     * proto and codecver fill bytes 1 and 2, and byte 3 stays 0. For example, ver 1 and para 2
     * give 0x21.
     */
    public static final byte[] toMediaProto(int ver, int para, int proto, int codecver) {
        byte[] result = new byte[4];
        result[0] |= (byte) (ver & 0x0f);
        result[0] |= (byte) (para << 4);
        result[1] |= (byte) proto;
        result[2] |= (byte) codecver;

        return result;
    }

    /**
     * Does nothing when the source path is absent; the boolean from renameTo is not checked, so a
     * failed rename returns silently.
     */
    public static void renameFile(String folderPath, String newFolderPath){
        File sourceFile = new File(folderPath);
        if(sourceFile.exists()){
            sourceFile.renameTo(new File(newFolderPath));
        }
    }

    /**
     * Closes a file left open by a failed read or write.
     */
    private static void closeQuietly(RandomAccessFile raf) {
        // raf is null when the constructor threw, such as for a missing file.
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
