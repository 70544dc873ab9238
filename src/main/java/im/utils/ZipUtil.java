/*
 * Packs files and directories into zip archives and extracts zip and rar archives into a
 * directory. zipFile walks a directory with listAllFiles and names entries relative to it.
 * writeByApacheZipOutputStream recurses through addEntries, strips a computed base path and names
 * entries in GBK. Extraction goes through zip4j, either after copying a vault file to a temp file
 * or with an optional password and FileProgress events from a helper thread; rar files go through
 * Junrar. unRarFile and both unZipFile methods rethrow any failure as an IOException carrying only
 * the original message.
 */
package im.utils;

import android.text.TextUtils;

import app.event.FileProgress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

import com.github.junrar.Junrar;

public class ZipUtil {

    /**
     * Tag used by the Log.i call in unRarFile.
     */
    private static String logTag = "ZipControl";

    /**
     * Read only by writeByApacheZipOutputStream; nothing in this class sets it, so the step there
     * that keeps the parent folder is skipped.
     */
    private static boolean keepRootFolder = false;





    /**
     * 获得某个目录下的所有文件或文件夹
     *
     * @param f
     * @return
     */
    private static ArrayList listAllFiles(File f) {
        // Recurses into subdirectories and returns absolute paths of regular files only, so empty
        // directories produce no entry; listFiles is null for a missing path or a plain file,
        // which yields an empty list.
        File[] files = f.listFiles();
        ArrayList lt = new ArrayList();
        if (files == null) {
            return lt;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                lt.add(files[i].getAbsolutePath());
            } else {
                lt.addAll(listAllFiles(files[i]));
            }
        }
        return lt;
    }

    /**
     * 遍历该目录下所有的文件，添加到zip中
     *
     * @param zos
     * @param bos
     * @param file
     */
    private static void addEntries(ZipOutputStream zos, BufferedOutputStream bos, File file, String root) throws IOException {
        BufferedInputStream bis;
        // The regex "////" matches four slashes, so runs of four and then of two collapse to one:
        // "/a//b" becomes "/a/b".
        String filePaths = file.getAbsolutePath().replaceAll("////", "/").replaceAll("//", "/");
        String entryName = file.isDirectory() ? filePaths.replaceAll("/$", "") + "/" : filePaths;//目录需要以"/"结尾
        // root is removed wherever it occurs and the trailing slash is dropped: with root
        // "/x/dir/", directory "/x/dir/sub" becomes "sub" and is written as "sub/"; the root
        // directory itself becomes "" and gets no entry.
        entryName = entryName.replace(root, "").replaceAll("/$", "");
        if (file.isDirectory()) {
            if (!"".equals(entryName)) {
                zos.putNextEntry(new ZipEntry(entryName + "/"));
            }
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Children are added with the same root, so their names stay relative to it.
                addEntries(zos, bos, files[i], root);
            }
        } else {
            bis = new BufferedInputStream(new FileInputStream(file));//由源文件创建缓冲区输入流
            zos.putNextEntry(new ZipEntry(entryName));
            byte[] buf = new byte[1024];
            int len = bis.read(buf);//把数据读到数组
            while (len != -1) {
                // Data goes through bos, which buffers in front of zos; the flush below pushes it
                // into this entry before the next putNextEntry starts another.
                bos.write(buf, 0, len);//把数据写入zip文件
                len = bis.read(buf);
            }
            bos.flush();
            bis.close();
        }
    }


    /**
     * @param dir     需要zip的目录
     * @param zipFile 生成的zip文件的存放路径
     */
    private static boolean zipDirectory(File dir, String zipFile) {
        // Entry names are relative to dir: with dir /a, file /a/b/c.txt becomes "b/c.txt".
        // IOExceptions are printed and not rethrown; the archive begun is deleted and false returned.
        try {
            // A missing path yields an empty list, so an archive with no entries is still written
            // and true is returned.
            ArrayList lt = listAllFiles(dir);
            FileOutputStream f = new FileOutputStream(zipFile);

            //ZipOutputStream.putNextEntry 使用ZipEntry 指定各自的文件名
            ZipOutputStream zipOut = new ZipOutputStream(f);

            try {
                for (Object o : lt) {
                    String filePath = (String) o;
                    ZipEntry zipEntry = new ZipEntry(filePath.substring(dir.getAbsolutePath().length() + 1, filePath.length()));//可以初始化各个文件的目录下名字
                    zipOut.putNextEntry(zipEntry);

                    FileInputStream in = new FileInputStream(filePath);
                    try {
                        byte[] bufs = new byte[1024];
                        int i;
                        while ((i = in.read(bufs)) > 0) {
                            zipOut.write(bufs, 0, i);
                        }
                        // Each entry is closed after its data so the next putNextEntry starts
                        // cleanly; the input file is closed even when writing fails.
                        zipOut.closeEntry();
                    } finally {
                        in.close();
                    }
                }
            } finally {
                // The nested finally closes the FileOutputStream even if closing zipOut throws.
                try {
                    zipOut.close();
                } finally {
                    f.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(zipFile).delete();
            return false;
        }
        return true;
    }

    public static String getZipFileName(String name) {
        // Example: name "log" gives the cache path followed by "log.zip", which is passed to
        // generateAFileWithoutRepeatName; its result is returned.
        return FileUtil.generateAFileWithoutRepeatName(FileUtil.getGlobalCachePath() + name +".zip");
    }

    public  static File newFile(File destinationDir, java.util.zip.ZipEntry zipEntry) throws IOException {
        File destFile = new File(destinationDir, zipEntry.getName());

        if(zipEntry.isDirectory()){
            destFile.mkdirs();
            return destFile;
        }
        // For file entries both paths are made canonical, so ".." and symbolic links are resolved:
        // "a/b.txt" passes, while "../x" resolves outside and throws.
        String destDirPath = destinationDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();

        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }
        // The file is created here, and the caller then opens it for writing.
        FileUtil.createNewFile(destFile);
        return destFile;
    }

    public static void unRarFile(String rarFileName, String outputPath)throws IOException{

        try {
            // The output directory is created when missing so Junrar has a target.
            if(!FileUtil.isFileExist(outputPath)){
                Log.i(logTag, "folder not exists, create it.");
                FileUtil.createDir(new File(outputPath));
            }
            Junrar.extract(rarFileName,outputPath);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message is kept; the original exception is printed, not chained.
            throw new IOException(e.getMessage());
        }
    }
    public static void unZipFile(String zipFilename, String outputPath)throws IOException{
       try {
           // A vault path is first copied to a temp file and that copy is opened; if the copy
           // returns null, the original path is used.
           if(FileUtil.isVaultPath(zipFilename)){
               File tempFile = FileUtil.copyVaultFileToTemp(zipFilename);
               if(tempFile != null){
                   zipFilename = tempFile.getAbsolutePath();
               }
           }
           net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipFilename);
           // Entry names are decoded as UTF-8.
           zipFile.setFileNameCharset("utf-8");
           zipFile.extractAll(outputPath);
       } catch (Exception e){
           e.printStackTrace();
           throw new IOException(e.getMessage());
       }
    }
    @Deprecated
    public static void unzipArchive(String archivePath, String outputDir)
            throws IOException {
        byte[] buffer = new byte[1024];
        // Reads entries in stream order; every entry, directory or not, goes through newFile
        // first.
        ZipInputStream zis = new ZipInputStream(new FileInputStream(archivePath));
        try {
            java.util.zip.ZipEntry zipEntry = zis.getNextEntry();
            while(zipEntry != null){
                File newFile = newFile(new File(outputDir), zipEntry);
                // newFile has already created the directory, so only the next entry is read.
                if(zipEntry.isDirectory()){
                    //ignore directory
                    zipEntry = zis.getNextEntry();
                    continue;
                }
                FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                try {
                    int len;
                    // zis.read returns only the current entry's bytes and stops at its end.
                    while ((len = zis.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                } finally {
                    fileOutputStream.close();
                }
                zipEntry = zis.getNextEntry();
            }
            zis.closeEntry();
        } finally {
            zis.close();
        }
    }
    /**
     * use apache zip
     * getCompressionLevel $ setLevel:取值0-9
     * @param source     需要压缩的文件（文件夹）集合
     * @param targetZip 生成的zip文件存放路径
     * @param comment   注释
     */
    public static void writeByApacheZipOutputStream(List<String> source, String targetZip, String comment)
            throws IOException {
        // Names are written as GBK and DEFLATED at level 9. A missing source throws mid-loop; the
        // archive begun is closed and deleted. For a file the base is its parent, so the entry is
        // the bare name. For a directory the base is the directory, so /x/dir/a.txt becomes
        // "a.txt".
        FileOutputStream f = new FileOutputStream(targetZip);

        //定义压缩文件名称
        CheckedOutputStream csum = new CheckedOutputStream(f, new CRC32());//输出流对象
        // Write chain: out buffers into zos, which compresses into csum, which computes a CRC32
        // while writing to f; closing out at the end finishes the archive through this chain.
        ZipOutputStream zos = new ZipOutputStream(csum);// 用于将数据压缩成Zip文件格式
        zos.setEncoding("GBK");
        BufferedOutputStream out = new BufferedOutputStream(zos);//缓冲输出流，用于将文件写到zip中

        //设置注释
        zos.setComment(comment);
        //使用默认的压缩方法
        zos.setMethod(ZipOutputStream.DEFLATED);

        //设置压缩级别
        zos.setLevel(Deflater.BEST_COMPRESSION);

        //循环文件列表依次压缩到zip包中
        for (String aSource : source) {
            File file = new File(aSource);
            if (!file.exists()) {
                out.close();
                new File(targetZip).delete();
                throw new FileNotFoundException("File must exist " + aSource);
            }

            String basePath = aSource.replaceAll("////", "/");//用于去除压缩包中文件的目录结构
            if (file.isFile()) {//对文件进行处理
                // For a file "/x/a.txt" basePath becomes "/x/", so its entry is "a.txt".
                basePath = basePath.substring(0, basePath.lastIndexOf("/") + 1);//取文件的上级目录
            } else {
                // For a directory "/x/dir" basePath becomes "/x/dir/", and its contents are named
                // relative to it.
                basePath = basePath.replaceAll("/$", "") + "/";//用于去除压缩包中文件的目录结构，加"/"是因为要排除顶级目录，而目录需要以"/"结尾
            }

            //顶级文件不用加此参数，则压缩包中将会保存顶级文件夹
            if (basePath.indexOf("/") != (basePath.length() - 1)) {
                if (keepRootFolder) {
                    // When keepRootFolder is set, one trailing segment is dropped: "/x/dir/"
                    // becomes "/x/", so entries keep the "dir/" prefix.
                    basePath = basePath.replaceAll("[^/]+/$", "");//保留上一级目录作为主目录
                }
            }
            addEntries(zos, out, file, basePath);
        }
        out.close();
    }

    /**
     * use apache zip
     * Zip压缩
     *
     * @param desFlie 需要压缩的文件（文件夹）
     * @param desPath 生成的zip文件
     * @return true 代表压缩成功
     */
    public static boolean zipFile(String desFlie, String desPath) {

        //1.创建被压缩文件夹路径
        File filed = new File(desFlie);

        //2.创建压缩文件路径
        return zipDirectory(filed, desPath);
    }


    /**
     * Names are read as GBK. An encrypted archive needs a non-empty password, otherwise
     * IOException("need password"). A helper thread posts FileProgress every 50 ms until percent
     * reaches 100 (posted once extraction has returned), and -1 when extraction fails or on
     * interrupt. extractAll runs on the calling thread.
     */
    public static void unZipFile(String zipFilename, String outputPath, String password)throws IOException{
        // Any failure, including the missing-password case, leaves through the outer catch as a
        // new IOException with the same message.
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(zipFilename);
            zipFile.setFileNameCharset("GBK");
            if (zipFile.isEncrypted()) {
                // The password is checked and set only for encrypted archives; for any other
                // archive it is ignored.
                if(TextUtils.isEmpty(password)){
                   throw new IOException("need password");
                }
                zipFile.setPassword(password);
            }
            // fileName and fileSize are assigned once, so the Runnable below can capture them.
            String fileName = "" + zipFile.getFile().getName();
            String fileSize = DateFormatUtils.generateFileSize(zipFile.getFile().length());
            final net.lingala.zip4j.progress.ProgressMonitor monitor = zipFile.getProgressMonitor();
            final AtomicBoolean finished = new AtomicBoolean(false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        while (true) {
                            Thread.sleep(50);
                            // Once finished is set, the percent is forced to 100, which ends the
                            // loop even if the monitor reports less.
                            int percent = finished.get() ? 100 : monitor.getPercentDone();
                            EventBusHelper.sendEvent(new FileProgress(percent,fileName,fileSize));
                            if(percent >= 100){
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        EventBusHelper.sendEvent(new FileProgress(-1,fileName,fileSize));
                        e.printStackTrace();
                    }


                }
            });
            thread.start();
            try {
                zipFile.extractAll(outputPath);
                // finished is set only after extractAll returns; the method does not wait for the
                // helper, so the 100 event may arrive after it returns.
                finished.set(true);
            } catch (Exception e) {
                // Interrupting makes the helper's sleep throw, which posts -1 and stops the loop.
                thread.interrupt();
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }
}
