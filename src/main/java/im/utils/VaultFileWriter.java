/*
 * Stores a stream encrypted in the vault. It prepares the vault directory, deletes any existing
 * target, copies the stream to a time-named temp file under the global cache, then encrypts that
 * file into the vault path.
 */
package im.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

abstract class VaultFileWriter {
    static void writeStreamToVault(InputStream inputStream, String filename) throws IOException {
        System.out.println("downloading and save to vault file system.");
        FileUtil.createVaultDirByFilePath(filename);
        String filePath = FileUtil.vaultManager.getPath(filename);
        FileUtil.deleteFile(filePath);

        String tempFn = FileUtil.getGlobalCachePath() + "temp" + TimeUtils.getRightTime();
        File tempF = new File(tempFn);
        if (tempF.exists()) {
            tempF.delete();
        }
        FileUtil.copyFile(inputStream, tempFn);
        FileUtil.vaultManager.encryptFile(tempFn, filePath, null);
    }
}
