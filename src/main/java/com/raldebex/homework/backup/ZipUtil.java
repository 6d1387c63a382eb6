package com.raldebex.homework.backup;

import android.util.Log;

import com.raldebex.homework.shared.L;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 파일,디렉토리를 Zip으로 압축/해제해주는 클래스
 */
public class ZipUtil {
    private static final int BUFFER_SIZE = 2048;
    private static final int COMPRESSION_LEVEL = 8;
    /**
     * Static and never reset. Once zip(file, target, ex) sets it, later calls to the other
     * overloads keep applying the same list.
     */
    private static String[] excludeFiles = null;

    /**
     * 압축하기 ( 디렉토리, 파일이던 다 가능)<br>
     * 이름에 제외 문자열이 포함된 파일은 압축하지 않는다.
     * @param sFilefile
     * @param sTargetFile
     * @param ex
     * @throws Exception
     */
    public static void zip(File sFilefile, File sTargetFile, String[] ex ) throws Exception{
        excludeFiles = ex;
        zip( sFilefile, sTargetFile );
    }

    public static void zip(File sFilefile, File sTargetFile) throws Exception {
        // Fails early when the source path does not exist at all.
        if( !sFilefile.isFile() && !sFilefile.isDirectory() ){
            //파일도 아니면서 디렉도가 아니라면... 머냐 이게
            throw new Exception("압축 대상의 파일을 찾을 수가 없습니다.");
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zos = null;
        try{
            fos = new FileOutputStream( sTargetFile );
            bos = new BufferedOutputStream( fos );
            zos = new ZipOutputStream( bos ); // 별도의 charset 을 지정할수 있다.
            zos.setLevel( COMPRESSION_LEVEL ); // 0 ~ 9
            zipEntry( sFilefile, zos );
            // finish() writes the central directory. It must run before the streams are closed, or
            // the archive cannot be read.
            zos.finish();
        }finally{
            if( zos != null )zos.close();
            if( bos != null )bos.close();
            if( fos != null )fos.close();
        }
    }
    public static void zip(File[] files, File sTargetFile) throws Exception {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(sTargetFile);
            bos = new BufferedOutputStream(fos);
            zos = new ZipOutputStream(bos); // 별도의 charset 을 지정할수 있다.
            zos.setLevel(COMPRESSION_LEVEL); // 0 ~ 9
            for( int i=0; i<files.length; i++ ){
                File sFilefile = files[i];
                if( !sFilefile.isFile() && !sFilefile.isDirectory() ){
                    //파일도 아니면서 디렉도가 아니라면... 머냐 이게
                    throw new Exception("압축 대상의 파일을 찾을 수가 없습니다.");
                }
                if(sFilefile.exists()) {
                    zipEntry(sFilefile, zos);
                }
            }
            zos.finish();
        } catch (Exception e) {
            // A failure on one file is logged and rethrown, so the caller never takes a broken
            // archive.
            L.d("ZIPLOG", e.getMessage());
            throw e;
        } finally {
            if (zos != null) zos.close();
            if (bos != null) bos.close();
            if (fos != null) fos.close();
        }
    }

    /**
     * 재귀적으로 호출되면서 하위 디렉토리가 더이상 없을때 까지<br>
     * Zip에 포함되는 엔트리들 생성
     * @param sFilefile
     * @param zOut
     * @throws Exception
     */
    private static void zipEntry(File sFilefile, ZipOutputStream zOut) throws Exception {
        if( sFilefile.isDirectory()){
            // A directory named .metadata, in any case, is skipped together with everything inside
            // it.
            if(!sFilefile.getName().equalsIgnoreCase(".metadata")) {

                //디렉토리인 경우 재귀적 함수 호출로 하나씩 압축
                File[] fileArray = sFilefile.listFiles();
                for( int i=0; i<fileArray.length; i++){
                    if(excludeFiles == null) {
                        zipEntry( fileArray[i], zOut );
                    } else {
                        int falseCnt = 0;
                        for(int e=0;e<excludeFiles.length;e++) {
                            // Matches when the name contains any excluded string. For example,
                            // "log" excludes "backup_log.db". Only children of a directory are
                            // filtered, never the top-level argument.
                            if(fileArray[i].getName().contains(excludeFiles[e])) {
                                falseCnt++;
                                break;
                            }
                        }
                        if(falseCnt==0) zipEntry(fileArray[i], zOut);
                    }

                }
            }
        }else {
            //파일인 경우 이 곳에서 압축
            BufferedInputStream bis = null;
            try{
                String sFilePath = sFilefile.getAbsolutePath();
                String zipEntryName = sFilePath.substring(sFilePath.lastIndexOf("/")+1, sFilePath.length());

                bis = new BufferedInputStream(new FileInputStream(sFilefile));

                // The entry is named by the full absolute path. zipEntryName is used only for the
                // log line, so a restore must map these absolute names.
                ZipEntry zentry = new ZipEntry(sFilePath);
                // Keeps the file's modification time in the archive.
                zentry.setTime(sFilefile.lastModified());
                zOut.putNextEntry(zentry);

                byte[] buffer = new byte[BUFFER_SIZE];
                int cnt = 0;

                while ((cnt = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zOut.write(buffer, 0, cnt);
                }

                zOut.closeEntry();
                Log.d("ZipUtil","zip : "+zipEntryName);
            }finally{
                if( bis!= null)bis.close();
            }
        }
    }

    /**
     * 한 개의 파일을 푼다.
     * @param zipin
     * @param unzipfile
     * @return
     * @throws Exception
     */
    public static File unzipEntry(ZipInputStream zipin, File unzipfile) throws Exception {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream( unzipfile );
            byte[] buf = new byte[ BUFFER_SIZE ];
            int len = 0;
            while( ( len = zipin.read( buf ) ) != -1 ){
                fos.write(buf, 0, len);
            }
        } finally{
            if( fos != null ) fos.close();
        }
        return unzipfile;
    }
}
