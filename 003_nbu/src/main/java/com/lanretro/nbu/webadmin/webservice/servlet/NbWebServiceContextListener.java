/*
 * Sets up logging and a PID file when the web application starts, and stops the shared thread pool
 * when it ends. Startup first registers the root logging configuration and the custom logger
 * factory. It then makes sure ThreadPool exists so that its scheduled pool can run periodic log
 * reconfiguration. On Windows only, it then records the process id in the file named by the
 * WMC_PID_FILE system property. Exceptions in the PID step are caught and printed instead of being
 * thrown.
 */
package com.lanretro.nbu.webadmin.webservice.servlet;

import com.netbackup.common.util.RuntimeUtil;
import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;
import com.netbackup.logging.util.LogConfigurator;
import com.netbackup.logging.util.OidConfiguration;
import com.netbackup.logging.util.WebGuiLoggerFactory;
import com.netbackup.paths.PathUtil;
import com.lanretro.nbu.webadmin.common.ThreadPool;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class NbWebServiceContextListener implements ServletContextListener
{
    /**
     * PRODUCT_ID and OID together form the root OidConfiguration handed to LogConfigurator.
     */
    private static final int PRODUCT_ID = 51216;
    private static final int OID = 439;
    private static final ILogger logger = LoggerFactory.getLogger(NbWebServiceContextListener.class);
    private static final String logPrefix = NbWebServiceContextListener.class.getSimpleName() + " ";

    /**
     * This method is executed when the application is deployed on the server
     * (just like an init() method)
     * 
     * @param argServletContextEvent
     */
    @Override
    public void contextInitialized(ServletContextEvent argServletContextEvent)
    {
        // Logging is set up before the PID file is written, but writePidToFile itself reports only
        // through System.out and System.err.
        configureLogging();
        writePidToFile();
    }

    private void configureLogging()
    {
      // Writes to System.out because the logging framework has not been configured yet at this
      // point.
      System.out.println(NbWebServiceContextListener.class.getSimpleName() + "configureLogging entering");
      OidConfiguration oidConfiguration = new OidConfiguration(PRODUCT_ID, OID);
      // The root OidConfiguration is registered first so that it is already in place when
      // configureLogging is called.
      LogConfigurator.setRootOidConfiguration(oidConfiguration);
      LogConfigurator.configureLogging();
      LoggerFactory.setCustomLoggerFactory(new WebGuiLoggerFactory());
      // getInstance is called only for its side effect, because getScheduledThreadPool on the next
      // line needs the pool to exist already.
      ThreadPool.getInstance(); // create pool if not created before
      LogConfigurator.scheduleReconfigureTask(ThreadPool.getScheduledThreadPool());
      System.out.println(NbWebServiceContextListener.class.getSimpleName() + "configureLogging exiting");
    }

    /**
     * On Windows, writes the process id to the file specified by
     * system property WMC_PID_FILE.
     */
    private void writePidToFile()
    {

        if (!PathUtil.isWindows()) { return; }
        
        String fileName = System.getProperty("WMC_PID_FILE");
        if (fileName == null || fileName.trim().length() == 0)
        {
            System.err.println("writePidToFile : Filename to write process Id is not configured");
            return;
        }

        PrintWriter writer = null;
        try
        {
            File file = new File(fileName);
            // Any old file is removed first. If the delete fails, the method returns without
            // writing, and the previous contents stay in place.
            if (file.exists())
            {
                boolean deleted = file.delete();
                if (!deleted)
                {
                    System.err.println("writePidToFile : Unable to delete file : " + fileName);
                    return;
                }
            }
            Integer pid = RuntimeUtil.getProcessId();
            // A null id means the process id could not be determined, so no file is created.
            if (pid == null)
            {
                System.err.println("writePidToFile : failed to get process Id ");
                return;
            }

            // PrintWriter(File) creates or truncates the file. The finally block closes the
            // writer, which also flushes the id that was written.
            writer = new PrintWriter(file);
            writer.write(String.valueOf(pid));
            System.out.println("writePidToFile : wrote process id " + pid + " to file : " + fileName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (writer != null) writer.close();
        }
    }

    /**
     * This method is invoked when the Web Application has been removed and is
     * no longer able to accept requests
     * 
     * @param argServletContextEvent
     */
    @Override
    public void contextDestroyed(ServletContextEvent argServletContextEvent)
    {
        // Shuts down the ThreadPool that configureLogging made sure existed at startup.
        ThreadPool.shutdownNow();
    }

	
}
