/*
 * Reads five required flag/value pairs and an optional log file name from the command line. It
 * then prompts for the account password without echo and runs one SC CONFIG command built from
 * these values, logging the command with the password masked. An invalid argument, an unreadable
 * password, a failed launch or a nonzero exit status ends the JVM through System.exit with an
 * ErrorCodesEnum code (or -1), so each check in main is a hard stop rather than a branch. Output
 * goes to the shared static writer, which starts on the console and switches to a LogWriter once
 * -logFileName is parsed.
 */
package com.lanretro.nbu.web.goodies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * This class will update the service configuration for the specified 
 * service with mandatory arguments.
 */
public class ServiceConfig
{
	/**
	 * Shared by every static method; it stays a ConsoleWriter for anything written before the log
	 * file option is handled, including the help text.
	 */
	private static IWriter writer = new ConsoleWriter();

	public static void main(String[] args)
	{
		// Five required pairs need at least ten tokens; printHelpMessage exits, so execution never
		// continues past a failed check.
		if (args == null || args.length < 10) {
			printHelpMessage();
		}
		
		String serviceName = null;
		String startType = null;
		String binPath = null;
		String srvName = null;
		String obj = null;
		String logFileName = null;
		
		Map<String, String> argsMap = new HashMap<String, String>();
		
		// Tokens are read as name/value pairs: an unknown name or a trailing name without a value
		// exits, and a repeated name keeps its last value, e.g. -obj a -obj b stores b.
		for(int i=0; i<args.length; i=i+2) {
		  
		  if (!validateParam(args[i])) {
			  printHelpMessage();
		  }
		  
		  if (i + 1 >= args.length) { 
			  printHelpMessage();
		  }

		  argsMap.put(args[i], args[i+1]);
		}
		
		if (!argsMap.containsKey("-serviceName") ||
			!argsMap.containsKey("-startType") ||
			!argsMap.containsKey("-binPath") ||
			!argsMap.containsKey("-srvName") ||
			!argsMap.containsKey("-obj")) { 
			printHelpMessage();
		}
		
		serviceName = argsMap.get("-serviceName");
		startType = argsMap.get("-startType");
		binPath = argsMap.get("-binPath");
		srvName = argsMap.get("-srvName");
		obj = argsMap.get("-obj");
		logFileName = argsMap.get("-logFileName");
		
		// An absent or empty -logFileName keeps console output.
		if (null != logFileName  && !logFileName.isEmpty()) {
			try {
				writer = LogWriter.getInstance(logFileName);
			} catch (InstantiationException e) {
				e.printStackTrace();
				System.exit(ErrorCodesEnum.EXCEPTION.errorCode());
			}
		}
		
		writer.write("Service name :" + serviceName);
		writer.write("Start Type :" + startType);
		writer.write("Path to service binary :" + binPath);
		writer.write("srvname :" + srvName);
		writer.write("Domain\\User :" + obj);
		
		String[] messages = new String[] {"\nUpdate service configuration for "+serviceName+" \nPlease enter password for "+obj+":" };
		String[] password = getInputFromUser(messages);
    	StringBuilder sb = new StringBuilder();
        sb.append("SC CONFIG ");
        sb.append("\"" + serviceName + "\"");
        sb.append(" start= ");
        sb.append("\"" + startType + "\"");
        // The binary path and the -srvname argument are wrapped in escaped quotes inside one outer
        // quoted pair, so both reach SC as a single binPath= value, e.g. binPath= "\"C:\app.exe\"
        // -srvname \"web\"".
        sb.append(" binPath= ");
        sb.append("\"");
        sb.append("\\\"" + binPath + "\\\"");
        sb.append(" -srvname ");
        sb.append("\\\"" + srvName + "\\\"");
        sb.append("\"");
        sb.append(" obj= ");
        sb.append("\""+obj+"\"");
        sb.append(" password= ");
        sb.append("\""+password[0]+"\"");
        writer.write("Command to be executed :" + obfuscatePassword(sb.toString()));

        try {
			Process proc = Runtime.getRuntime().exec(sb.toString());
			int ret = proc.waitFor();
			// A nonzero exit status from SC is logged and mapped to SC_CONFIG_ERROR.
			if (ret != 0) {
				writer.write("Error occured while configuring service. Error code :" + ret);
				System.exit(ErrorCodesEnum.SC_CONFIG_ERROR.errorCode());
			}
		} catch (Exception e) {
			writer.write("Exception occured while configuring service. Exception :" + e);
			System.exit(ErrorCodesEnum.EXCEPTION.errorCode());
		}
        
        writer.close();
	}
	
	private static boolean validateParam(String paramName) {
		List<String> paramNamesList = new ArrayList<String>();
		paramNamesList.add("-serviceName");
		paramNamesList.add("-startType");
		paramNamesList.add("-binPath");
		paramNamesList.add("-srvName");
		paramNamesList.add("-obj");
		paramNamesList.add("-logFileName");
		
		return paramNamesList.contains(paramName);
	}
	
	private static void printHelpMessage() {
		writer.write("Arguments:\n" +
					"-serviceName <Service Name> " +
					"-startType <start type> " + 
					"-binPath <service binary path> " + 
					"-srvname <service name> " +
					"-obj <domain\\user>");
		System.exit(ErrorCodesEnum.INVALID_ARGUMENT_COUNT.errorCode());
	}
	
	/**
	 * Prompts once per message and returns the answers in the same order; any read failure exits
	 * with -1.
	 */
	private static String[] getInputFromUser(String[] messageList) {
        List<String> inputList = new ArrayList<String>(messageList.length);
        String userInput = "";
        try {
            for (String message : messageList) {
                userInput = MaskPassword.readPassword(message);
                inputList.add(userInput);
            }
        } catch (Exception e) {
            writer.write("\nCould not read password. \n\n" + e);
            System.exit(-1);
        }
        return inputList.toArray(new String[inputList.size()]);
    }
	
	/**
	 * Replaces the quoted text after password= with asterisks, so a command ending in password=
	 * "pw" is logged as password= ********.
	 */
	private static String obfuscatePassword(String cmd) {
		return cmd.replaceAll("password= (\\\".*\\\")", "password= ********");
	}
}
