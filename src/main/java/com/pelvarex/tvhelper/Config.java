/*
 * Decides whether the bundled web files must be extracted again by comparing the first line of a
 * version file with versionName. A missing, unreadable or empty file, or a read error, counts as
 * needing a copy.
 */
package com.pelvarex.tvhelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Config {
    
    //客户端当前版本号，不同版本号对应不同的www
    public static final String versionName = "0.0.79";
    
    //检查是否需要更新www.zip到sd卡上
    public static boolean isCopyWww(String path){
        System.out.println("in isCopyWww()");
        String version = null;
        //读取配置文件获取版本号
        File conFile = new File(path);
        if(conFile.exists() && conFile.canRead()){
            FileReader reader;
            try {
                reader = new FileReader(conFile);
                try (BufferedReader br = new BufferedReader(reader)) {
                    //版本号取第一行
                    String line = br.readLine();
                    version = line;
                } catch (IOException e) {
                    System.out.println("读版本出现异常");
                }
            } catch (FileNotFoundException e) {
                System.out.println("文件不存在");
            }
        }
        System.out.println("after file exists or canRead");
        if(version != null){
            System.out.println("the version from config.txt is : " + version);
            System.out.println("end of isCopyWww()");
           // The match is exact with no trimming. Example: "0.0.78" returns true and "0.0.79"
           // returns false; a line with surrounding spaces also returns true.
           return !version.equals(versionName);
        }
        System.out.println("version is null");
        return true;
    }
}
