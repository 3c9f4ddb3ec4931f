package com.pelsalio.ra.nms.util;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The program's name, version, build date and command-line flags.
 */
public class LEAppInfo
{
    static Hashtable s_flags = new Hashtable();
    static String s_appName;
    static String s_appVersion;
    static boolean s_isApplet;

    public static void setFlag(String flag, String value)
    {
        s_flags.put(flag, value);
    }

    /**
     * Every argument that starts with "-" is a flag. Its value is the next argument when that one
     * does not start with "-", and "" otherwise.
     */
    public static void setFlags(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].startsWith("-"))
            {
                String flag = args[i];
                String value = "";
                if ((i + 1 < args.length) && !args[i + 1].startsWith("-"))
                {
                    value = args[++i];
                }
                setFlag(flag, value);
            }
        }
    }

    /**
     * Gives null for a flag that was not set.
     */
    public static String getFlag(String flag)
    {
        return (String)s_flags.get(flag);
    }

    public static void setAppName(String name)
    {
        s_appName = name;
    }

    public static String getAppName()
    {
        return s_appName;
    }

    public static void setAppVersion(String version)
    {
        s_appVersion = version;
    }

    public static String getAppVersion()
    {
        return s_appVersion;
    }

    public static void setIsApplet(boolean isApplet)
    {
        s_isApplet = isApplet;
    }

    public static String getAppTitle()
    {
        return s_appName + " " + s_appVersion;
    }

    /**
     * The date the build wrote into build.properties.
     */
    public static String GetBuildDate()
    {
        Properties props = new Properties();
        try
        {
            InputStream in = LEAppInfo.class.getResourceAsStream("build.properties");
            props.load(in);
            in.close();
        }
        catch (Exception e)
        {
            LEDebug.getLog().logln(20, e);
        }
        return props.getProperty("build.date", "unknown");
    }

    /**
     * A file in the folder ".appname" under the user's home; the folder is created if missing.
     */
    public static String getUserAppDirPath(String name)
    {
        File dir = new File(System.getProperty("user.home"), "." + s_appName);
        dir.mkdirs();
        return new File(dir, name).getPath();
    }

    /**
     * Joins a folder and a file name; an empty folder gives the name alone.
     */
    public static String createFullPath(String path, String name)
    {
        if (path == null || path.length() == 0)
        {
            return name;
        }
        return new File(path, name).getPath();
    }

    public static boolean isUnix()
    {
        return File.separatorChar == '/';
    }
}
