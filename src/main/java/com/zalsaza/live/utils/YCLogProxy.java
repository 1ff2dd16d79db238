/*
 * Maps numeric log levels to YCLog calls, tagging each message with the module number and a short
 * level word, and separately reports free storage in megabytes. Every log call passes the same
 * shared instance as its first argument.
 */
package com.zalsaza.live.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class YCLogProxy {
    static final int kLogTrace = 0;
    static final int kLogDebug = 1;
    
    static final int kLogInfo = 2;
    static final int kLogWarning = 3;
    static final int kLogError = 4;
    static final int kLogAssert = 5;

    static YCLogProxy myInstance = new YCLogProxy();
	
	public static void LogText(int level, int module, String text)
	{
		// Levels outside 0 to 5 match no case and log nothing.
		switch (level) {
		case kLogTrace:
			YCLog.verbose(myInstance, "[%d] VERB %s", module, text);
			break;
			
    	case kLogDebug:
    		YCLog.debug(myInstance, "[%d] DEBUG %s", module, text);
    		break;
    		
    	case kLogInfo:
    		YCLog.info(myInstance, "[%d] INFO %s", module, text);
    		break;
    		
    	case kLogWarning:
    		YCLog.warn(myInstance, "[%d] WARN %s", module, text);
    		break;
    	
    	case kLogError:
    	// Assert shares the error path, so both print ERRO.
    	case kLogAssert:
    		YCLog.error(myInstance, "[%d] ERRO %s", module, text);
    		break;
		}
		
	}

	// free space in MB on external storage if mounted, else on the system root
	public static int getAvailableSize() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// The product is computed as a long before the integer divisions, e.g. 2,000,000
			// blocks × 4096 bytes gives 7812 MB.
			return (int)(availableBlocks*blockSize/1024/1024);
		} else {
			File root = Environment.getRootDirectory();
			StatFs sf = new StatFs(root.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			return (int)(availCount*blockSize/1024/1024);
		}
	}

}
