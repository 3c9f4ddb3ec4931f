package com.pelsalio.ra.nms.backend;

/**
 * Opens the data sources that the tools read and write.
 */
public class LEConnectionManager
{
    static LEConnectionManager s_manager;

    public static synchronized LEConnectionManager Initialize()
    {
        if (s_manager == null)
        {
            s_manager = new LEConnectionManager();
        }
        return s_manager;
    }

    /**
     * A flat command file; mode 0 reads it and mode 1 writes it.
     */
    public LEDSSFlatFile connectToFile(String name, int mode)
    {
        return new LEDSSFlatFile(name, mode);
    }
}
