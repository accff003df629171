package com.lanretro.nbu.web.goodies;

/**
 * Prints the WrapperService configuration XML (Start and Stop blocks) to standard output.
 */
class WSServiceXmlWriter {
    /**
     * Reads eight required positional arguments in order; with fewer than eight, args[index++]
     * throws ArrayIndexOutOfBoundsException before any XML is printed.
     */
    public static void main(String[] args) {
        int index = 0;
        String servicename = args[index++];
        String executablepath = args[index++];
        String executableName = args[index++];
        String executionDir = args[index++];
        String logFilePath = args[index++];
        String JAVA_OPTS = args[index++];
        String CATALINA_HOME = args[index++];
        String JRE_HOME = args[index++];
        // Each timeout stays null unless a non-empty ninth or tenth argument is given, and string
        // concatenation then prints the literal text null as TIMEOUT_SECONDS.
        String StartTimeout = null;
        String StopTimeout = null;
        // Example: with exactly nine arguments, index is 8, so StartTimeout takes args[8];
        // StopTimeout stays null because args.length 9 is not greater than 9.
        if (args.length > index && args[index] != null && !args[index].isEmpty()) {
            StartTimeout = args[index];
        }
        // index moves past the ninth argument even when it is empty, so the tenth is the stop
        // timeout.
        index++;
        if (args.length > index && args[index] != null && !args[index].isEmpty()) {
            StopTimeout = args[index++];
        }
        // The XML declaration must come first and both blocks sit inside one root element, so the
        // order of these prints is the order of the document.
        System.out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
        System.out.println("<WrapperService_Info>");
        // Both blocks get the same application and environment values; they differ only in the
        // block tag, the command argument run or stop, and which timeout is passed.
        generateBlock("Start",
                "run", servicename, executablepath, executableName,
                executionDir, logFilePath, JAVA_OPTS, CATALINA_HOME, JRE_HOME, StartTimeout);
        generateBlock("Stop",
                "stop", servicename, executablepath, executableName,
                executionDir, logFilePath, JAVA_OPTS, CATALINA_HOME, JRE_HOME, StopTimeout);
        
        System.out.println("</WrapperService_Info>");
    }
    
    /**
     * Writes one block to standard output, placing each value between quotes exactly as given.
     */
    private static void generateBlock(
        String blockId, String cmdStr, String servicename,
        String executablepath, String executableName, String executionDir,
        String logFilePath, String JAVA_OPTS, String CATALINA_HOME, String JRE_HOME,
        String timeOut) {
        System.out.println("<" + blockId + ">");
        System.out.println("    <AppInfo  ");
        System.out.println("                ServiceName =\"" + servicename + "\" ");
        System.out.println("                ExecutableName=\"" + executableName + "\" ");
        System.out.println("                ExecutablePath=\"" + executablepath + "\" ");
        System.out.println("                ExecutionDir=\"" + executionDir + "\" ");
        System.out.println("                LogFilePath=\"" + logFilePath + "\" />");
        System.out.println("    <Environment_Vars>");
        System.out.println("        <EnvVar name=\"JAVA_OPTS\" value =\"" + JAVA_OPTS + "\" />");
        System.out.println("        <EnvVar name=\"CATALINA_HOME\" value =\"" + CATALINA_HOME + "\" />");
        System.out.println("        <EnvVar name=\"JRE_HOME\" value =\"" + JRE_HOME + "\" />");
        System.out.println("        <EnvVar name=\"TIMEOUT_SECONDS\" value =\"" + timeOut + "\" />");
        System.out.println("    </Environment_Vars>");
        System.out.println("    <CommandLine_Args>");
        // cmdStr is the only command-line argument written, so each block carries exactly one
        // CmdArg.
        System.out.println("        <CmdArg value=\"" + cmdStr + "\"/>");
        System.out.println("    </CommandLine_Args>");
        System.out.println("</" + blockId + ">");
    }
}
