/*
 * Provides file helpers: an MD5 hex digest of a file's contents, an output stream opened with its
 * parent directories created, a single-file copy, and a recursive copy of a directory tree.
 * copyPath walks directories and hands each file to copyFile. copyFile opens its destination
 * through openOutput and streams bytes through StreamUtil.copyStream. Both copy methods take the
 * destination first and the source second.
 */
package com.brinotro.xdd.yuan.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtil {  
  
    /** 
     * 获取文件的md5值
     *  
     * @param filePath 文件路径 
     * @return 文件的md5值
     */  
    public static String getFileMd5(String filePath) {  
        // Stays null, and is returned as null, when the file cannot be opened or read or MD5 is
        // unavailable; those exceptions are swallowed.
        String md5 = null;  
          
        FileInputStream fis = null;  
        try {  
            MessageDigest md5Md = MessageDigest.getInstance("MD5");  
            fis = new FileInputStream(filePath);  
            byte[] dataBytes = new byte[1024 * 4];  
            int nread = 0;  
            // Hashes in 4 KB chunks, so a large file is never held in memory whole.
            while ((nread = fis.read(dataBytes)) != -1) {  
                md5Md.update(dataBytes, 0, nread);  
            }  
            
            byte[] mdBytes = md5Md.digest();
            md5 = bytesToHex(mdBytes);
            
        } catch (FileNotFoundException e) {  
        } catch (NoSuchAlgorithmException e) {  
        } catch (IOException e) {  
        } finally {  
            if (fis != null) {  
                try {  
                    fis.close();  
                } catch (IOException e) {  
                } 
            }  
        }  
        return md5;  
    }  
      
    /** 
     * 将内容转换为字符串
     *  
     * @param bytes 内容 
     * @return 字符串内容
     */  
    public static String bytesToHex(byte[] bytes) {
        final String HEX_DIGITS = "0123456789abcdef";
        
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking before shifting drops the sign extension of negative bytes. For example,
            // byte -1 gives 0xF0 >> 4 = 15, which is 'f', and the low nibble also gives 'f',
            // making "ff". Every byte becomes two lowercase digits, high nibble first.
            sb.append(HEX_DIGITS.charAt((b & 0xF0) >> 4));
            sb.append(HEX_DIGITS.charAt((b & 0x0F)));
        }
      return sb.toString();
    }
    
    /**
     * An existing target must be a writable non-directory, and a missing target gets its parent
     * directories created first. Opening the stream truncates an existing file.
     */
    public static FileOutputStream openOutput(File file) throws IOException{
        if(file.exists()){
            if(file.isDirectory()){
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            
            if(file.canWrite() == false){
                throw new IOException("File '" + file + "' cannot be written to");
            }
        }else{
            File parent = file.getParentFile();
            if(parent != null){
                if(!parent.exists() && !parent.mkdirs()){
                    throw new IOException("File '" + file + "' could not be created");
                }
            }
        }
        return new FileOutputStream(file);
    }
    
    /**
     * The first argument is the destination and the second the source. Both streams are closed
     * whatever happens, and copy errors propagate as IOException.
     */
    public static void copyFile(String dbPath,String backPath) throws IOException{
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try{
            fos = openOutput(new File(dbPath));
            File source = new File(backPath);
            if(!source.exists()){
                throw new FileNotFoundException("File '" + source + "' does not exist");
            }
            
            if(source.isDirectory()){
                throw new IOException("File '" + source + "' exists but is a directory");
            }
            
            if(source.canRead() == false){
                throw new IOException("File '" + source + "' cannot be read");
            }
            
            fis = new FileInputStream(source);
            StreamUtil.copyStream(fis, fos);
        }finally{
            StreamUtil.closeQuietly((Closeable) fis);
            StreamUtil.closeQuietly(fos);
        }
    }
    
    /**
     * Returns false for a null or empty path instead of throwing.
     */
    public static boolean fileExists(String path) {
        boolean exists = false;
        if(path != null && path.length() > 0){
            exists = new File(path).exists();
        }
        return exists;
    }
    
    /**
     * The part of the path after its last separator: "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }
    
    public static boolean deleteFile(String path) {
        File f = new File(path);
        return f.delete();
    }
    
    private static void ensureDirectory(File dir) {
        if (null != dir && dir.mkdirs()) {
            new StringBuilder("creating dir: ").append(dir.getAbsolutePath());
        }
    }
    
    /**
     * Recurses into directories, creating each destination directory before copying its children.
     * For a directory the result is true once its listing succeeds, whatever the children's
     * results. For a file it is true only when copyFile completed, and it is false when either
     * path is null.
     */
    public static boolean copyPath(String dstPath, String srcPath) {
        new StringBuilder("Copying : ").append(srcPath).append(" => ").append(dstPath);
        boolean result = false;
        if (null != dstPath && null != srcPath) {
            File srcDir = new File(srcPath);
            File dstDir = new File(dstPath);
            if (srcDir.isDirectory()) {
                ensureDirectory(dstDir);
                String[] paths = srcDir.list();
                if( paths != null){
                    int len = paths.length;
                    for(int i = 0; i < len; i++){
                        final String dstFile = dstPath + File.separator + paths[i];
                        final String srcFile = srcPath + File.separator + paths[i];
                        copyPath(dstFile, srcFile);
                    }
                    result = true;
                }
            } else {
                ensureDirectory(dstDir.getParentFile());
                
                try {
                    copyFile(dstPath, srcPath);
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    new StringBuilder("Copy file failed from ").append(dstPath).append(" to ").append(srcPath);
                }
            }
        }
        return result;
    }
}
