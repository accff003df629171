/*
 * Edits a Tomcat server.xml found under <tomcatConfHomeDir>/conf from command-line flags, or only
 * reports the ports it holds. process turns flag/value pairs into settings. It chooses ports
 * either from the flags or by probing a candidate list, which can be saved in a properties port
 * file. It then runs one action: print status, add or remove a cloned legacy cloud Service, or
 * update ports, certificate attributes and install-relative paths. Each editing action parses
 * server.xml with external entities off, changes the DOM, writes server.xml_temp and passes both
 * paths to GoodiesUtil.renameFile. All messages go through the shared static writer, which is
 * closed before each System.exit.
 */
package com.lanretro.nbu.web.goodies;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PortsUtil {

	/**
	 * Shared output for every method in the class. It starts as console output, and process
	 * replaces it with a log-file writer when -logFileName is given, so later messages, help text
	 * and port reports included, go to that log.
	 */
	private static IWriter writer = new ConsoleWriter();

	//constants
	public static final String NBWEBSERVICES_SERVICE_NAME   = "Catalina_NetBackup_Web_Services";
	/**
	 * These names and the one above are matched against the name attributes of Service and Engine
	 * elements in XPath queries; the two appBase names are appended to the install directory to
	 * form Host appBase paths.
	 */
	public static final String BACKLEVEL_CLOUD_SERVICE_NAME = "BackLevel_nbcssc";
	public static final String NBWEBSERVICES_APPBASE        = "webapps_api";
	public static final String BACKLEVEL_CLOUD_APPBASE      = "webapps_api_cssc";

	/**
	 * In the cloned service, addLegacyCloudServiceToServerXML finds the connector whose port
	 * attribute equals NBWEBSERVICES_SERVICE_PORT and renumbers it to
	 * BACKLEVEL_CLOUD_SERVICE_PORT; both are compared and written as decimal strings.
	 */
	public static final int BACKLEVEL_CLOUD_SERVICE_PORT = 5637;
	public static final int NBWEBSERVICES_SERVICE_PORT = 3652;
	/**
	 * Written verbatim as the ciphers attribute of the cloned service's SSLHostConfig; it is one
	 * comma-and-space separated string, so every piece but the last must end with ", ".
	 */
	public static final String BACKLEVEL_CLOUD_CIPHERS =
			"TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, " +
					"TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, " +

					"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256, " +
					"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384, " +

					"TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA, " +
					"TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA, " +

					"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, " +
					"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, " +

					"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256, " +
					"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384, " +

					"TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA, " +
					"TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA, " +

					"TLS_DHE_RSA_WITH_AES_128_GCM_SHA256, " +
					"TLS_DHE_RSA_WITH_AES_256_GCM_SHA384, " +

					"TLS_DHE_RSA_WITH_AES_128_CBC_SHA256, " +
					"TLS_DHE_RSA_WITH_AES_256_CBC_SHA256, " +

					"TLS_DHE_RSA_WITH_AES_128_CBC_SHA, " +
					"TLS_DHE_RSA_WITH_AES_256_CBC_SHA";

	/**
	 * Runs one configuration action, then may rewrite the port file and a URL file.
	 * httpPortsChoiceList is consulted only with -autofindports true, in array order. Most bad
	 * input ends in printHelpMessage or System.exit rather than an exception, so the caller does
	 * not get control back on those paths.
	 */
	public static void process(String[] args, TomcatPorts[] httpPortsChoiceList) {
		String service = null;
		String tomcatInstallDir = null;
		String tomcatConfHomeDir = null;
		String httpsPort = null;
		String shutdownPort = null;
		String keystoreFile = null;
		String keystorePass = null;
		String NWSkeystoreFile = null;
		String NWSkeystorePassFile = null;
		String NWStruststoreFile = null;
		String NWStruststorePassFile = null;
		String urlFile = null;
		String hostname = null;
		String autofindports = null;
		String verbose = null;
		String portFile = null;
		boolean statusOnly = false;
		String overrideCluster = null;
		String logFileName = null;
		String tpHttpsPort = null;
		String tpKeystoreFile = null;
		String tpKeystorePass = null;
		String tpTruststoreFile = null;
		String tpTruststorePass = null;
		boolean addLegacyCloudService = false;
		boolean removeLegacyCloudService = false;

		// Null args and exactly two tokens both fall to the mismatch branch and exit. For example,
		// "-httpsPort 443" alone is rejected, while "-httpsPort 443 -shutdownPort 8105" or
		// "-status" is accepted.
		if (args != null && args.length != 2) {
			HashMap<String, String> argsMap = new HashMap<String, String>();
			try {
				int i = 0;
				// Tokens are read in name position only. Value-taking flags advance i by two, so
				// values are never passed to validateParam, while the add/remove flags advance by
				// one. An unknown name prints help and exits.
				while (i < args.length) {
					if (!validateParam(args[i])) {
						writer.write("Invalid argument passed: " + args[i]);
						printHelpMessage();
					}
					// -status ends parsing. An immediately following "-service name" pair is kept
					// and any later token is ignored, so "-status -httpsPort 443" only reports
					// ports.
					if ("-status".equalsIgnoreCase(args[i])) {
						argsMap.put(args[i], "");
						statusOnly = true;
						if ((i + 2) <= args.length && "-service".equalsIgnoreCase(args[i + 1])) {
							argsMap.put(args[i + 1], args[i + 2]);
						}
						break;
					}
					if ("-addLegacyCloudService".equalsIgnoreCase(args[i])) {
						addLegacyCloudService = true;
						i++;
						continue;
					}
					if ("-removeLegacyCloudService".equalsIgnoreCase(args[i])) {
						removeLegacyCloudService = true;
						i++;
						continue;
					}
					// A value-taking flag in last position prints help and exits, so args[i + 1]
					// below is always in range.
					if ((i + 1) >= args.length) {
						printHelpMessage();
					}
					// A repeated flag keeps its last value, since put overwrites the earlier
					// entry.
					argsMap.put(args[i], args[i + 1]);
					i = i + 2;
				}
			} catch (Exception e) {
				// Any exception during parsing is reported and becomes the help message and exit
				// -1.
				writer.write("Exception:" + e);
				printHelpMessage();
			}

			// Only presence is tested, so "-autofindports false" passes this check even though it
			// later means explicit ports.
			if (!(argsMap.containsKey("-status") || argsMap.containsKey("-autofindports")
					|| argsMap.containsKey("-httpsPort") || argsMap.containsKey("-shutdownPort")
					|| addLegacyCloudService || removeLegacyCloudService)) {
				writer.write("Required arguments not passed.");
				printHelpMessage();
			}

			if (addLegacyCloudService && removeLegacyCloudService) {
				writer.write("\"-addLegacyCloudService\" and \"-removeLegacyCloudService\" "
						+ "cannot be specified together.");
				printHelpMessage();
			}
			// Flags not passed read as null; for ports and certificate values, null later means
			// that the matching server.xml attribute is left unchanged.
			service = argsMap.get("-service");
			tomcatInstallDir = argsMap.get("-tomcatInstallDir");
			tomcatConfHomeDir = argsMap.get("-tomcatConfHomeDir");
			httpsPort = argsMap.get("-httpsPort");
			keystoreFile = argsMap.get("-keystoreFile");
			keystorePass = argsMap.get("-keystorePass");
			NWSkeystoreFile = argsMap.get("-NWSkeystoreFile");
			NWSkeystorePassFile = argsMap.get("-NWSkeystorePassFile");
			NWStruststoreFile = argsMap.get("-NWStruststoreFile");
			NWStruststorePassFile = argsMap.get("-NWStruststorePassFile");
			urlFile = argsMap.get("-urlFile");
			hostname = argsMap.get("-hostname");
			shutdownPort = argsMap.get("-shutdownPort");
			autofindports = argsMap.get("-autofindports");
			verbose = argsMap.get("-verbose");
			portFile = argsMap.get("-portFile");
			overrideCluster = argsMap.get("-overrideCluster");
			logFileName= argsMap.get("-logFileName");
			tpHttpsPort = argsMap.get("-tpPort");
			tpKeystoreFile = argsMap.get("-tpkeystoreFile");
			tpKeystorePass = argsMap.get("-tpkeystorePass");
			tpTruststoreFile = argsMap.get("-tptruststoreFile");
			tpTruststorePass = argsMap.get("-tptruststorePass");

			// The log writer replaces the console writer for the rest of the run; if
			// LogWriter.getInstance throws InstantiationException, the console writer stays in
			// use.
			if (logFileName != null && !"".equalsIgnoreCase(logFileName)) {
				try {
					writer = LogWriter.getInstance(logFileName);
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				}
			}

			// parseBoolean gives true only for "true" in any case; a missing flag (null) or any
			// other text gives false.
			boolean isAutoFindPorts = Boolean.parseBoolean(autofindports);
			boolean isVerbose = Boolean.parseBoolean(verbose);
			boolean isOverrideCluster = Boolean.parseBoolean(overrideCluster);
			TomcatPorts finalPorts = null;
			boolean failed = true;

			// With autofind, the ports come from the port file or from probing, and explicit port
			// flags are ignored. Otherwise the flags are range-checked (invalid values exit), and
			// either port may be null when its flag was omitted.
			if (isAutoFindPorts) {
				finalPorts = doAutoFindPorts(httpPortsChoiceList, portFile, isVerbose);
			} else {
				validateAllPorts(httpsPort, shutdownPort, tpHttpsPort);
				finalPorts = new TomcatPorts(httpsPort, shutdownPort);
			}

			// One branch runs. finalPorts is never null here, because both ways of building it
			// either return an object or exit. The cluster port-file merge below runs after
			// whichever branch ran, -status included.
			try {
				if (statusOnly) {
					printCurrentPorts(tomcatConfHomeDir, service);
				} else if (addLegacyCloudService) {
					addLegacyCloudServiceToServerXML(tomcatInstallDir, tomcatConfHomeDir);
				} else if (removeLegacyCloudService) {
					removeLegacyCloudServiceToServerXML(tomcatConfHomeDir);
				} else if (finalPorts != null) {
					// The default "0" is applied after validateAllPorts, which accepts a null tp
					// port. "0" keeps the external connector's port at zero, which is how
					// updateServerXmlConnectorsForService recognizes that connector.
					if (tpHttpsPort == null) {
						writer.write("tpHttpsPort not passed, defaulting to 0");
						tpHttpsPort = "0";
					}
					
					// Four cases for the third-party certificate. If none of the four flags is
					// given, the NWS keystore and truststore values are used. If all four are
					// given, they are used as passed. If only the truststore pair is given, the
					// NWS keystore pair is borrowed. Any other mix prints help and exits.
					if (tpKeystoreFile == null && tpKeystorePass == null && tpTruststoreFile == null && tpTruststorePass == null){
						writer.write("using default values in external certificate");
						tpKeystoreFile = NWSkeystoreFile;
						tpKeystorePass = NWSkeystorePassFile;
						tpTruststoreFile = NWStruststoreFile;
						tpTruststorePass = NWStruststorePassFile;
						
					}
					else if(tpKeystoreFile != null && tpKeystorePass != null && tpTruststoreFile != null && tpTruststorePass != null)
					{
						writer.write("setting required parameters for third party cert");
					}
					else {
						//only truststore param is available in case of smart card user
						if (tpTruststoreFile != null && tpTruststorePass != null){
							writer.write("setting required parameters for third part keystore in case only smart card truststore param available");
							//default value for keystore is set in case of smart card user.
							tpKeystoreFile = NWSkeystoreFile;
							tpKeystorePass = NWSkeystorePassFile;
						}
						else {
							writer.write("found few parameters empty for third party certificate configuration");
							printHelpMessage();
							writer.close();
							throw new Exception("found few parameters empty for third party certificate configuration");
						}
					}
					updateServerXml(tomcatInstallDir, tomcatConfHomeDir, finalPorts.getStringHttpsPort(),
							finalPorts.getStringShutdownPort(),
							keystoreFile, keystorePass, NWSkeystoreFile, NWSkeystorePassFile, NWStruststoreFile, NWStruststorePassFile,
							tpHttpsPort, tpKeystoreFile, tpKeystorePass, tpTruststoreFile, tpTruststorePass);
				}

				// Merges with the port file. The file is read if it exists, any port still null in
				// finalPorts is taken from it, and the file is then rewritten from finalPorts.
				// Example: the file holds 443 and 8105 and the command passes only -httpsPort
				// 8443, so the file ends with 8443 and 8105.
				if (isOverrideCluster) {
					TomcatPorts readPorts = null;
					File f = new File(portFile);
					if (f.exists()) {
						Properties portProperties = new Properties();
						FileInputStream fis = new FileInputStream(portFile);
						try {
							portProperties.load(fis);
						} catch (IOException e) {

							e.printStackTrace();
						} finally {
							if (fis != null) {
								fis.close();
							}
						}
						readPorts = new TomcatPorts(portProperties);
						if (isVerbose) {
							writer.write("Read the following ports from properties file : " + readPorts);
						}
					}
					FileOutputStream fos = null;
					try {
						if (finalPorts != null) {
							if (readPorts != null) {
								// set the port value in the finalPorts, if it is blank
								if (finalPorts.getHttpsPort() == null) {
									finalPorts.setHttpsPort(readPorts.getHttpsPort());
								}
								if (finalPorts.getShutdownPort() == null) {
									finalPorts.setShutdownPort(readPorts.getShutdownPort());
								}
							}
							fos = new FileOutputStream(portFile);
							finalPorts.getProperties().store(fos, null);
						}
					} catch (IOException e) {

						e.printStackTrace();
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
				}
				// Reached only when the action and the port-file merge completed; every exception
				// above is printed and leaves failed true.
				failed = false;
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (ParserConfigurationException e) {

				e.printStackTrace();
			} catch (SAXException e) {

				e.printStackTrace();
			} catch (InterruptedException e) {

				e.printStackTrace();
			} catch (TransformerException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
			// A failed action exits with -1 and writes no shortcut file.
			if (failed) {
				writer.close();
				System.exit(-1);
			}
			// The URL file needs both a known https port and -urlFile. When -overrideCluster
			// filled the https port from the port file, that value is the one used.
			if (finalPorts != null && finalPorts.getStringHttpsPort() != null && urlFile != null) {
				try {
					createURLFile(finalPorts.getStringHttpsPort(), urlFile, hostname);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Reached for null args or exactly two tokens; printHelpMessage exits with -1 here.
			writer.write("Failing due to mismatch in no of arguments!!!!");
			printHelpMessage();
		}
		// close the writer, if it was opened along the way
		writer.close();
	}

	/**
	 * Null ports pass, because validatePort treats null as not being changed. The checks run in
	 * order: https, then shutdown, then the third-party port. Each invalid port writes a message,
	 * closes the writer and exits -1.
	 */
	private static void validateAllPorts(String httpsPort, String shutdownPort, String tpHttpsPort) {

		if (!validatePort(httpsPort)) {
			writer.write("Https Port: " + httpsPort + " is not a valid port");
			writer.close();
			System.exit(-1);
		}
		if (!validatePort(shutdownPort)) {
			writer.write("Shutdown Port: " + shutdownPort + " is not a valid port");
			writer.close();
			System.exit(-1);
		}
		// The third-party port may also be "0". A null value never reaches equalsIgnoreCase,
		// because validatePort(null) is true and the && stops there.
		if ( !validatePort(tpHttpsPort) && !(tpHttpsPort.equalsIgnoreCase("0") ) ){
			writer.write("tpHttps Port: " + tpHttpsPort + " is not a valid port");
			writer.close();
			System.exit(-1);
		}
		
	}

	/**
	 * Three outcomes. Without a port file, the candidate list is probed. With an existing file,
	 * its ports are used as stored, even if busy, with only a warning. With a named but missing
	 * file, the list is probed and the result saved to that path. Probing that finds nothing exits
	 * -2 inside findAvailablePorts.
	 */
	private static TomcatPorts doAutoFindPorts(TomcatPorts[] httpPortsChoiceList, String portFile,
			boolean isVerbose) {
		TomcatPorts finalPorts;

		if (portFile == null) {
			//portFile was not passed on the command-line. So, pick a new set of available ports
			return findAvailablePorts(httpPortsChoiceList, isVerbose);
		}

		// In the case where portFile is passed, read the properties file
		// and if the ports are not available during installation,
		// set as-is instead of picking up an alternative set.

		File f = new File(portFile);
		if (f.exists()) {
			Properties portProperties = new Properties();
			try (FileInputStream fis = new FileInputStream(portFile)) {
				portProperties.load(fis);

			} catch (IOException e) {

				e.printStackTrace();
				writer.close();
				// An unreadable existing port file ends the run with -1 instead of falling back to
				// probing.
				System.exit(-1);
			}
			finalPorts = new TomcatPorts(portProperties);
			if (isVerbose) {
				writer.write("Read the following ports from properties file : " + finalPorts);
			}
			// Stored ports are kept even when unavailable, so any run that reads the same file
			// ends with the same ports; only a warning is written.
			if (!PortFinder.arePortsAvailable(isVerbose, finalPorts)) {
				writer.write("The following ports are not available : " + finalPorts);
				writer.write("For proper fail-over, please ensure that these ports are available"
						+ " on this node.");
			}
		} else {
			//Pick a new set of available ports and write to portFile
			finalPorts = findAvailablePorts(httpPortsChoiceList, isVerbose);
			// The probed set is saved, so a later run given the same -portFile takes the
			// existing-file branch and reuses it. A write failure is only printed, and the chosen
			// ports are still returned.
			FileOutputStream os;
			try {
				if (finalPorts != null) {
					os = new FileOutputStream(portFile);
					finalPorts.getProperties().store(os, null);
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return finalPorts;
	}

	/**
	 * Returns the first candidate, in array order, for which PortFinder.arePortsAvailable returns
	 * true. It never returns null: an empty list or no free candidate closes the writer and exits
	 * -2, a code distinct from the -1 used elsewhere.
	 */
	private static TomcatPorts findAvailablePorts(TomcatPorts[] httpPortsChoiceList, boolean isVerbose) {
		TomcatPorts availablePorts = null;

		for (TomcatPorts httpPortsChoice : httpPortsChoiceList) {
			if (isVerbose) {
				writer.write("Finding availability of ports : " + httpPortsChoice);
			}
			if (PortFinder.arePortsAvailable(isVerbose, httpPortsChoice)) {
				if (isVerbose) {
					writer.write("Found ports : " + httpPortsChoice + " available");
				}
				availablePorts = httpPortsChoice;
				break;
			}
		}
		if (availablePorts == null) {
			if (isVerbose) {
				writer.write("No ports found available");
			}
			writer.close();
			System.exit(-2);
		}
		return availablePorts;
	}

	/**
	 * Never returns: it writes usage, closes the writer and exits -1, and callers rely on that to
	 * stop after a bad argument. The usage text covers only part of the flags that validateParam
	 * accepts.
	 */
	private static void printHelpMessage() {
		writer.write("Params: [ -status ] | [ -httpsPort <httpsPort> ] [ -shutdownPort <shutdownPort> ] | "
				+ "[ -autofindports [true|false] ] | [ -verbose [true|false] ] | [ -overrideCluster [true|false] ] "
				+ "|  [ -addLegacyCloudService ] | [ -removeLegacyCloudService ] | [ -logFileName <logFileName> ]");
		writer.write("e.g. -httpsPort 443 -shutdownPort 8105");
		writer.close();
		System.exit(-1);
	}


	/**
	 * Membership is exact and case-sensitive, while process compares -status and the legacy flags
	 * with equalsIgnoreCase. So "-STATUS" is rejected here before those checks are reached.
	 */
	private static boolean validateParam(String paramName) {
		List<String> paramNamesList = new ArrayList<String>();
		paramNamesList.add("-status");
		paramNamesList.add("-service");
		paramNamesList.add("-tomcatInstallDir");
		paramNamesList.add("-tomcatConfHomeDir");
		paramNamesList.add("-httpsPort");
		paramNamesList.add("-shutdownPort");
		paramNamesList.add("-keystoreFile");
		paramNamesList.add("-keystorePass");
		paramNamesList.add("-NWSkeystoreFile");
		paramNamesList.add("-NWSkeystorePassFile");
		paramNamesList.add("-NWStruststoreFile");
		paramNamesList.add("-NWStruststorePassFile");
		paramNamesList.add("-urlFile");
		paramNamesList.add("-hostname");
		paramNamesList.add("-autofindports");
		paramNamesList.add("-verbose");
		paramNamesList.add("-portFile");
		paramNamesList.add("-overrideCluster");
		paramNamesList.add("-logFileName");
		paramNamesList.add("-tpPort");
		paramNamesList.add("-tpkeystoreFile");
		paramNamesList.add("-tpkeystorePass");
		paramNamesList.add("-tptruststoreFile");
		paramNamesList.add("-tptruststorePass");
		paramNamesList.add("-addLegacyCloudService");
		paramNamesList.add("-removeLegacyCloudService");

		return paramNamesList.contains(paramName);

	}

	/**
	 * Null counts as valid, meaning the port is not being changed; otherwise the text must parse
	 * as an int from 1 to 65535. Examples: "443" gives true, "0" false, "70000" false, "abc"
	 * false.
	 */
	private static boolean validatePort(String port) {
		if (port == null) {
			return true;
		}
		try {
			int intPort = Integer.parseInt(port);
			if (intPort < 1 || intPort > 65535) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}


	private static void createURLFile(String httpsPort, String urlFile, String hostname) throws IOException {
		//Add an URL file
		IWriter urlFileWriter = null;
		try {
			urlFileWriter = LogWriter.getInstance(urlFile);
			urlFileWriter.write("[InternetShortcut]\n");

			String appName = GoodiesUtil.readProperty("appName");

			urlFileWriter.write("URL=https://" + hostname + ":" + httpsPort + "/" + appName);

		} catch (InstantiationException e) {
			e.printStackTrace();
			return;
		} finally {
			if (urlFileWriter != null) {
				urlFileWriter.close();
			}
		}
	}

	/**
	 * Read-only: nothing is written back. Reports each connector of the named Service (Catalina
	 * when service is null) that has an SSLEnabled attribute, then the Server element's port
	 * attribute as the shutdown port.
	 */
	private static void printCurrentPorts(String tomcatConfHomeDir, String service) throws ParserConfigurationException,
	SAXException, IOException, InterruptedException, XPathExpressionException {

		String serverXmlFile =
				tomcatConfHomeDir + File.separator + "conf" + File.separator + "server.xml";

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities while parsing server.xml
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		File serverXml = new File(serverXmlFile);
		Document document = builder.parse(serverXml);


		Element eServer = document.getDocumentElement();
		NodeList connectorsList = null;
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression xPathExpression;
		String expression;
		if (service != null) {
			expression = "//Service/Connector[../@name=\"" + service + "\"]";
		} else {
			expression = "//Service/Connector[../@name=\"Catalina\"]";
		}
		xPathExpression = xpath.compile(expression);
		connectorsList =
				(NodeList) xPathExpression.evaluate(eServer,
						XPathConstants.NODESET);
		int n = connectorsList.getLength();

		for (int i = 0; i < n; i++) {
			Node connector = connectorsList.item(i);
			if (connector != null) {
				boolean sslEnabledForThisNode = false, clientAuthFalseForThisNode = false;
				NamedNodeMap connectorAttributes = connector.getAttributes();
				Node port = connectorAttributes.getNamedItem("port");
				String portValue = collapseText(port);
				Node sslEnabledNode = connectorAttributes.getNamedItem("SSLEnabled");
				Node clientAuthNode = connectorAttributes.getNamedItem("clientAuth");
				// Presence alone counts, so SSLEnabled="false" is still reported as an https port.
				if (sslEnabledNode != null) {
					sslEnabledForThisNode = true;
				}
				if (clientAuthNode != null) {
					String clientAuthValue = collapseText(clientAuthNode);
					// A substring test: a clientAuth value containing "false" labels the connector
					// as the third-party port, and any other value as the main https port.
					// Connectors without SSLEnabled are not printed.
					if (clientAuthValue.contains("false")) {
						clientAuthFalseForThisNode = true;
					}
				}
				if (sslEnabledForThisNode) {
					if (clientAuthFalseForThisNode){
						writer.write("Current tpHttps Port: " + portValue);
					}
					else{
						writer.write("Current Https Port: " + portValue);
					}
				}
			}
		}
		NamedNodeMap serverAttributes = eServer.getAttributes();
		Node shutdownPort = serverAttributes.getNamedItem("port");
		shutdownPort.getNodeName();
		String shutdownPortValue = collapseText(shutdownPort);
		writer.write("Current Shutdown Port: " + shutdownPortValue);
	}

	/**
	 * Applies port and certificate changes in one parse-modify-write pass: the shutdown port and
	 * command on the Server element, the Catalina connectors, an added https connector when none
	 * exists, install-relative Host and valve paths, then the web-services connectors. The result
	 * goes to server.xml_temp and then to GoodiesUtil.renameFile. Null arguments leave the
	 * matching attributes untouched.
	 */
	private static void updateServerXml(
			String tomcatInstallDir,
			String tomcatConfHomeDir,
			String httpsPort,
			String shutdownPort,
			String keystoreFile,
			String keystorePass,
			String NWSkeystoreFile,
			String NWSkeystorePassFile,
			String NWStruststoreFile,
			String NWStruststorePassFile,
			String tphttpsPort,
			String tpKeystoreFile,
			String tpKeystorePass,
			String tpTruststoreFile,
			String tpTruststorePass
			)
					throws ParserConfigurationException, SAXException, IOException, InterruptedException,
					TransformerException, InstantiationException, XPathExpressionException
	{

		String serverXmlFile =
				tomcatConfHomeDir + File.separator + "conf" + File.separator + "server.xml";
		String tempServerXmlFile =
				tomcatConfHomeDir + File.separator + "conf" + File.separator + "server.xml_temp";

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities while parsing server.xml
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		File serverXml = new File(serverXmlFile);
		Document document = builder.parse(serverXml);

		Element eServer = document.getDocumentElement();
		NamedNodeMap serverAttributes = eServer.getAttributes();
		Node shutdownPortNode = serverAttributes.getNamedItem("port");
		Node shutdownStringNode = serverAttributes.getNamedItem("shutdown");
		String shutdownPortValue = collapseText(shutdownPortNode);
		// Changing the shutdown port also replaces the shutdown command with a fresh 16-letter
		// random string. If none can be made, the port is set to -1, which the message below
		// describes as disabling the shutdown port.
		if (shutdownPort != null) {
			writer.write("Old Shutdown Port: " + shutdownPortValue);
			writer.write("New Shutdown Port: " + shutdownPort);
			shutdownPortNode.setNodeValue(shutdownPort);
			String shutdownString = generateShutdownString();
			if (shutdownString != null && ! shutdownString.isEmpty() ) {
				shutdownStringNode.setNodeValue(shutdownString);
			} else {
				writer.write("Unable to set random Tomcat shutdown command,"
						+ " disabling tomcat shutdown port.");
				shutdownPortNode.setNodeValue(Integer.toString(-1));
			}
		}
		NodeList connectorsList = null;
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		// Only connectors of the Service named Catalina are handled here; the web-services
		// connectors are updated later in updateServerXmlNbwebservicesAndPaf.
		XPathExpression xPathExpression = xpath.compile("//Service/Connector[../@name=\"Catalina\"]");
		connectorsList = (NodeList) xPathExpression.evaluate(eServer, XPathConstants.NODESET);
		boolean sslEnabled = false;
		int n = connectorsList.getLength();
		for (int i = 0; i < n; i++) {
			Node connector = connectorsList.item(i);
			if (connector != null) {
				boolean sslEnabledForThisNode = false;
				NamedNodeMap connectorAttributes = connector.getAttributes();
				Node port = connectorAttributes.getNamedItem("port");
				String portValue = collapseText(port);
				Node protocol = connectorAttributes.getNamedItem("protocol");
				String protocolValue = collapseText(protocol);
				Node enableLookupsNode = connectorAttributes.getNamedItem("enableLookups");
				// portValue is the connector's port before this pass changes it, so enableLookups
				// is added only to a connector already on the new https port. Example: a connector
				// on 443 with -httpsPort 443 gets the attribute, but moving a connector from 8443
				// to 443 does not add it.
				if (enableLookupsNode != null) {
					//turn on peer host lookups
					enableLookupsNode.setNodeValue("true");
				} else if (portValue.equals(httpsPort)) {
					//If attribute is missing, specify it in the Https connector
					addConnectorAttribute(connector, "enableLookups", "true");
				}
				Node sslEnabledNode = connectorAttributes.getNamedItem("SSLEnabled");
				if (sslEnabledNode != null) {
					sslEnabled = true;
					sslEnabledForThisNode = true;
				}
				Node redirectPort = connectorAttributes.getNamedItem("redirectPort");
				// An AJP connector without SSLEnabled gets its existing redirectPort pointed at
				// the new https port. A connector with SSLEnabled takes the new port and any given
				// keystore file and password. Other connectors keep their port.
				if ("AJP/1.3".equals(protocolValue) && !sslEnabledForThisNode) {
					//set the redirect port for this connector if the related https port is being set
					if ((redirectPort != null) && (httpsPort != null)) {
						redirectPort.setNodeValue(httpsPort);
					}
				} else if (sslEnabledForThisNode) {


					if (httpsPort != null) {
						port.setNodeValue(httpsPort);
						writer.write("Old Https Port: " + portValue);
						writer.write("New Https Port: " + httpsPort);
					}
					if (keystoreFile != null) {
						Node keystoreFileAttribute = connectorAttributes.getNamedItem("keystoreFile");
						keystoreFileAttribute.setNodeValue(keystoreFile);
					}
					if (keystorePass != null) {
						Node keystorePassAttribute = connectorAttributes.getNamedItem("keystorePass");
						keystorePassAttribute.setNodeValue(keystorePass);
					}
				}
			}
		}
		// When no Catalina connector has SSLEnabled and a port is given, a new connector from
		// createConnectorElement is inserted into the document's first Service, before its second
		// Connector descendant. With fewer than two connectors, item(1) is null and insertBefore
		// appends the new one at the end.
		if (!sslEnabled && httpsPort != null) {
			writer.write("Enabling Https");
			Element sslElement = createConnectorElement(document, httpsPort);
			NodeList serviceList = null;
			if (serviceList == null) {
				serviceList = eServer.getElementsByTagName("Service");
				connectorsList = ((Element) serviceList.item(0)).getElementsByTagName("Connector");
				serviceList.item(0).insertBefore(sslElement, connectorsList.item(1));
			}
		}
		// Install-relative paths are rewritten on every update, whether or not any port or
		// certificate changed.
		updateCatalinaHomeAttributes(tomcatInstallDir,eServer,"Catalina", "webapps");


		updateServerXmlNbwebservicesAndPaf(tomcatInstallDir, eServer,
				NWSkeystoreFile, NWSkeystorePassFile, NWStruststoreFile, NWStruststorePassFile,
				httpsPort, tphttpsPort, tpKeystoreFile, tpKeystorePass, tpTruststoreFile, tpTruststorePass);

		// The DOM is written only to the temp file, and the stream is closed even if transform
		// fails. A failure here therefore leaves server.xml as it was read, and
		// GoodiesUtil.renameFile is reached only after a complete write.
		DOMSource domSource = new DOMSource(document);
		FileOutputStream tempServerXmlStream = new FileOutputStream(tempServerXmlFile);
		StreamResult streamResult = new StreamResult(tempServerXmlStream);


		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		try {
			transformer.transform(domSource, streamResult);
		} finally {
			tempServerXmlStream.close();
		}

		String appName = GoodiesUtil.readProperty("appName");

		GoodiesUtil.renameFile(appName, serverXmlFile, tempServerXmlFile, writer);
	}

	/**
	 * Builds 16 uppercase letters A to Z with a SHA1PRNG SecureRandom, giving 26^16 possible
	 * commands. If that algorithm is unavailable, the builder stays empty, the length check
	 * returns null, and updateServerXml disables the shutdown port instead.
	 */
	private static String generateShutdownString() {
		int STRINGSIZE = 16;
		String symbols = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuilder sb = new StringBuilder();

		try {
			SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
			for (int i = 0; i < STRINGSIZE; i++) {
				sb.append(symbols.charAt(secureRandom.nextInt(symbols.length())));
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		if (sb.length() != STRINGSIZE) {
			return null;
		}
		return sb.toString();
	}

	/**
	 * Builds a detached https Connector with fixed attributes and keystore values read by
	 * GoodiesUtil.readProperty; the caller must insert it into the document. It is
	 * package-private, unlike the other helpers.
	 */
	static Element createConnectorElement(Document document, String port) {
		Element connector = document.createElement("Connector");
		connector.setAttribute("port", port);
		connector.setAttribute("protocol", "HTTP/1.1");
		connector.setAttribute("SSLEnabled", "true");
		connector.setAttribute("maxThreads", "150");
		connector.setAttribute("scheme", "https");
		connector.setAttribute("secure", "true");
		connector.setAttribute("clientAuth", "false");
		connector.setAttribute(
				"sslProtocol", "TLS");
		connector.setAttribute(
				"keystoreFile",
				GoodiesUtil.readProperty("keystoreFile"));
		connector.setAttribute(
				"keystorePass",
				GoodiesUtil.readProperty("keystorePass"));
		return connector;
	}

	private static void addConnectorAttribute(Node connector, String attributeName,
			String attributeValue) {
		// The cast holds because callers pass nodes that XPath selected as Connector elements.
		Element connectorElement = (Element) connector;
		connectorElement.setAttribute(attributeName, attributeValue);
	}

	/**
	 * Updates the SSL connectors of the web-services Service with the NWS and third-party
	 * certificate values, then points that Service's Host paths at the webapps_api directory under
	 * the install directory.
	 */
	private static void updateServerXmlNbwebservicesAndPaf(
			String tomcatInstallDir,
			Element eServer,
			String newKeyStoreFilePath,
			String newKeyStorePassFile,
			String newTrustStoreFilePath,
			String newTrustStorePassFile,
			
			String httpsPort,
			String tphttpsPort,
			String tpKeystoreFile,
			String tpKeystorePass,
			String tpTruststoreFile,
			String tpTruststorePass			
	) throws XPathExpressionException {
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression xPathExpression;

		// update the connectors of the web services service
		xPathExpression = xpath.compile("//Service/Connector[../@name=\"" + NBWEBSERVICES_SERVICE_NAME + "\"]");
		NodeList connectorsList = (NodeList) xPathExpression.evaluate(eServer, XPathConstants.NODESET);
		updateServerXmlConnectorsForService(
				NBWEBSERVICES_SERVICE_NAME,
				connectorsList,
				newKeyStoreFilePath,
				newKeyStorePassFile,
				newTrustStoreFilePath,
				newTrustStorePassFile,
				httpsPort,
				tphttpsPort,
				tpKeystoreFile,
				tpKeystorePass,
				tpTruststoreFile,
				tpTruststorePass
				);

		updateCatalinaHomeAttributes(tomcatInstallDir, eServer, NBWEBSERVICES_SERVICE_NAME, NBWEBSERVICES_APPBASE);
	}

	/**
	 * Edits only connectors that have an SSLEnabled attribute. In the web-services Service, a
	 * connector whose current port is "0" is the external one; it gets the third-party port and
	 * certificates in its first SSLHostConfig. Every other SSL connector gets the NWS values in
	 * the SSLHostConfig named by its defaultSSLHostConfigName.
	 */
	private static void updateServerXmlConnectorsForService(
			String serviceName, NodeList connectorsList,
			String newKeyStoreFilePath,
			String newKeyStorePassFile,
			String newTrustStoreFilePath,
			String newTrustStorePassFile,
			String httpsPort,
			String tphttpsPort,
			String tpKeystoreFile,
			String tpKeystorePass,
			String tpTruststoreFile,
			String tpTruststorePass)
	{
		writer.write("Updating connectors for service " + serviceName);
		for(int i = 0; i < connectorsList.getLength(); i++)
		{
			boolean isExternalConnectorNode = false;
			Node connectorNode = connectorsList.item(i);
			NamedNodeMap connectorAttributes = connectorNode.getAttributes();
			Node sslEnabledNode = connectorAttributes.getNamedItem("SSLEnabled");
			Node portNode = connectorAttributes.getNamedItem("port");
			String portValue = collapseText(portNode);
			
			// Recognition rests on the current port text, so after -tpPort sets a nonzero port, a
			// later run sees this connector as internal.
			if (portValue.equalsIgnoreCase("0") && serviceName.equals(NBWEBSERVICES_SERVICE_NAME)){
				isExternalConnectorNode = true;//only the external connector of the web services service has port value "0"
			}
			if(sslEnabledNode != null)
			{
				if(isExternalConnectorNode)
				{
					writer.write("setting up connector for TP cert");
					if (tphttpsPort != null){
						portNode.setNodeValue(tphttpsPort);
						writer.write("Old tpHttps Port: " + portValue);
						writer.write("New tpHttps Port: " + tphttpsPort);
					}
					
					// getElementsByTagName searches all descendants, and only the first
					// SSLHostConfig found is edited for the external connector.
					NodeList sslHostConfigNodeList = ((Element) connectorNode).getElementsByTagName("SSLHostConfig");

					if(sslHostConfigNodeList.getLength() > 0)
					{
						Node defaultSSLHostConfigNode = sslHostConfigNodeList.item(0);
						updateSSLHostConfigCerts(tpTruststoreFile, tpTruststorePass, tpKeystoreFile, tpKeystorePass, defaultSSLHostConfigNode);
					}
					else
					{
						writer.write("Invalid SSLHostConfig entry in tp connector.");
					}
				}
				else{
					writer.write("setting up connector");
					String defaultHostName = collapseText(connectorAttributes.getNamedItem("defaultSSLHostConfigName"));
					NodeList sslHostConfigNodeList = ((Element) connectorNode).getElementsByTagName("SSLHostConfig");

					if(sslHostConfigNodeList.getLength() > 0)
					{
						// Only the SSLHostConfig whose hostName matches defaultSSLHostConfigName,
						// ignoring case, is updated. With no match, all of them stay as they were
						// and a message is written.
						int defaultNodeIndex = getDefaultSSLHostConfigNodeIndex(sslHostConfigNodeList, defaultHostName);
						if(defaultNodeIndex != -1)
						{
							Node defaultSSLHostConfigNode = sslHostConfigNodeList.item(defaultNodeIndex);
							updateSSLHostConfigCerts(newTrustStoreFilePath, newTrustStorePassFile, newKeyStoreFilePath, newKeyStorePassFile, defaultSSLHostConfigNode);
						}
						else
						{
							writer.write("Invalid SSLHostConfig entry in internal connector.");
						}
					}
					else
					{
						writer.write("Invalid SSLHostConfig entry in internal connector.");
					}

				}
				}
		}
	}

	/**
	 * Each non-null value replaces an existing attribute: truststore file and password on the
	 * SSLHostConfig, keystore file and password on its first Certificate descendant. A null value
	 * leaves that attribute as it is. The password attributes receive whatever string the caller
	 * passes, which process takes from the -NWS...PassFile and -tp...Pass flags.
	 */
	private static void updateSSLHostConfigCerts(String trustStoreFilePath,
			String trustStorePasswordFilePath, String certificateKeystoreFilePath,
			String certificateKeystorePasswordFilePath, Node sslHostConfigNode) {
		NamedNodeMap sslHostConfigAttributes = sslHostConfigNode.getAttributes();
		if(trustStoreFilePath != null)
		{
			Node truststoreFileAttribute = sslHostConfigAttributes.getNamedItem("truststoreFile");
			truststoreFileAttribute.setNodeValue(trustStoreFilePath);
		}

		if(trustStorePasswordFilePath != null)
		{
			Node truststorePassAttribute = sslHostConfigAttributes.getNamedItem("truststorePassword");
			truststorePassAttribute.setNodeValue(trustStorePasswordFilePath);
		}

		Node sslHostConfigCertificateNode =
				((Element) sslHostConfigNode).getElementsByTagName("Certificate").item(0);

		NamedNodeMap sslHostConfigCertificateAttributes = sslHostConfigCertificateNode.getAttributes();

		if(certificateKeystoreFilePath != null)
		{

			Node certificateKeystoreFileAttribute = sslHostConfigCertificateAttributes.getNamedItem("certificateKeystoreFile");
			certificateKeystoreFileAttribute.setNodeValue(certificateKeystoreFilePath);
		}

		if(certificateKeystorePasswordFilePath  != null)
		{
			Node certificateKeystorePasswordAttribute = sslHostConfigCertificateAttributes.getNamedItem("certificateKeystorePassword");
			certificateKeystorePasswordAttribute.setNodeValue(certificateKeystorePasswordFilePath);
		}
	}


	/**
	 * Returns the index of the first SSLHostConfig whose hostName equals defaultHostName ignoring
	 * case, or -1 after a message when none does, an empty list included.
	 */
	private static int getDefaultSSLHostConfigNodeIndex(NodeList sslHostConfigList, String defaultHostName)
	{

		for(int i = 0; i < sslHostConfigList.getLength(); i++)
		{
			if(defaultHostName.equalsIgnoreCase(
					collapseText(sslHostConfigList.item(i).getAttributes().getNamedItem("hostName"))))
			{
				return i;
			}
		}

		writer.write("SSLHostConfig node with [" + defaultHostName + "] hostName not present.");
		return -1;

	}

	// Concatenates the text children of the node and trims the result
	public static String collapseText(Node node) {
		// Only direct TEXT_NODE children are joined, so element and CDATA children are skipped.
		// For an attribute node this yields its trimmed value, e.g. port=" 443 " gives "443".
		// Callers pass getNamedItem results, so the attribute must exist.
		StringBuffer sb = new StringBuffer();
		NodeList children = node.getChildNodes();
		int n = children.getLength();
		for (int i = 0; i < n; i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE) {
				sb.append(child.getNodeValue());
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Adds a copy of the web-services Service under a new name, unless one already exists. The
	 * deep clone gets new executor threads, connector port, ciphers, Engine name and Host appBase.
	 * It is stripped of its port-0 connector, Context elements, comments and whitespace-only text,
	 * and appended to the Server element only after all edits. Any missing piece writes a message
	 * and returns before server.xml_temp is written, leaving server.xml unchanged.
	 */
	private static void addLegacyCloudServiceToServerXML(String tomcatInstallDir, String tomcatConfHomeDir) throws ParserConfigurationException,
	SAXException, IOException, InterruptedException,
	TransformerException, InstantiationException, XPathExpressionException {

		String serverXmlFile =
				tomcatConfHomeDir + File.separator + "conf" + File.separator + "server.xml";
		String tempServerXmlFile =
				tomcatConfHomeDir + File.separator + "conf" + File.separator + "server.xml_temp";

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities while parsing server.xml
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		File serverXml = new File(serverXmlFile);
		Document document = builder.parse(serverXml);

		Element eServer = document.getDocumentElement();
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression xPathExpression =
				xpath.compile("//Service"
						+ "[./@name=\""+ BACKLEVEL_CLOUD_SERVICE_NAME +"\"]");
		Node webService = (Node) xPathExpression.evaluate(eServer, XPathConstants.NODE);
		// An existing legacy service makes the call a no-op, so repeating -addLegacyCloudService
		// does not add a second copy.
		if (webService != null) {
			writer.write("Legacy cloud service is already configured.");
			return;
		}

		xPathExpression =
				xpath.compile("//Service"
						+ "[./@name=\"" + NBWEBSERVICES_SERVICE_NAME +"\"]");

		webService = (Node) xPathExpression.evaluate(eServer, XPathConstants.NODE);
		if (webService == null) {
			writer.write("Could not locate definition of service:"
					+ NBWEBSERVICES_SERVICE_NAME);
			return;
		}

		// cloneNode(true) copies the whole subtree, so the edits below change only the copy and
		// the original web-services Service stays as it was.
		Node newWebService = webService.cloneNode(true);
		NamedNodeMap wsAttributes = newWebService.getAttributes();

		wsAttributes.getNamedItem("name").setNodeValue(BACKLEVEL_CLOUD_SERVICE_NAME);

		xPathExpression = xpath.compile("//Executor");
		Node executorNode = (Node) xPathExpression.evaluate(newWebService, XPathConstants.NODE);
		if (executorNode == null) {
			writer.write("Could not locate definition of executor");
			return;
		}
		NamedNodeMap executorAttributes = executorNode.getAttributes();
		// The executor's maxThreads and minSpareThreads attributes must already exist in the
		// clone, since their values are set, not added.
		executorAttributes.getNamedItem("maxThreads").setNodeValue("100");
		executorAttributes.getNamedItem("minSpareThreads").setNodeValue("10");

		xPathExpression = xpath.compile("//Connector[@port=\"" + NBWEBSERVICES_SERVICE_PORT +"\"]");
		Node connectorNode = (Node) xPathExpression.evaluate(newWebService, XPathConstants.NODE);
		if(connectorNode == null) {
			writer.write("Could not locate definition of connector");
			return;
		}
		NamedNodeMap connAttributes = connectorNode.getAttributes();
		connAttributes.getNamedItem("port").setNodeValue(Integer.toString(BACKLEVEL_CLOUD_SERVICE_PORT));

		xPathExpression = xpath.compile("//Connector[@port=\"0\"]");
		Node extConnectorNode = (Node) xPathExpression.evaluate(newWebService, XPathConstants.NODE);
		if(extConnectorNode != null) {
			// The port-0 connector is the one updateServerXmlConnectorsForService treats as
			// external; the legacy copy does not carry it.
			newWebService.removeChild(extConnectorNode);
		}

		xPathExpression = xpath.compile("//SSLHostConfig[@ciphers]");
		Node cipherNode = (Node) xPathExpression.evaluate(newWebService, XPathConstants.NODE);
		if(cipherNode == null) {
			writer.write("Could not locate definition of SSLHostConfig");
			return;
		}
		NamedNodeMap cipheAttributes = cipherNode.getAttributes();
		cipheAttributes.getNamedItem("ciphers").setNodeValue(BACKLEVEL_CLOUD_CIPHERS);

		xPathExpression = xpath.compile("//Engine" + "[@name=\"" + NBWEBSERVICES_SERVICE_NAME
				+ "\"]");
		Node engNode = (Node) xPathExpression.evaluate(newWebService, XPathConstants.NODE);
		if(engNode == null) {
			writer.write("Could not locate definition of engine");
			return;
		}
		NamedNodeMap engAttributes = engNode.getAttributes();
		// After this rename, the Host query in updateCatalinaHomeAttributes for the web-services
		// name no longer matches the copy, because that query tests the Engine's name.
		engAttributes.getNamedItem("name").setNodeValue(BACKLEVEL_CLOUD_SERVICE_NAME);

		// The Host is found by the appBase that updateCatalinaHomeAttributes writes for the
		// web-services Service, so the lookup succeeds only if that path was written with the same
		// tomcatInstallDir string.
		xPathExpression = xpath.compile("//Host"
				+ "[@appBase=\"" + tomcatInstallDir  + File.separator + NBWEBSERVICES_APPBASE
				+ "\"]");
		Node hostNode = (Node) xPathExpression.evaluate(newWebService, XPathConstants.NODE);
		if(hostNode == null) {
			writer.write("Could not locate definition of host");
			return;
		}
		NamedNodeMap hostAttributes = hostNode.getAttributes();
		hostAttributes.getNamedItem("appBase")
		.setNodeValue(tomcatInstallDir  + File.separator + BACKLEVEL_CLOUD_APPBASE);

		xPathExpression = xpath.compile("//Context");
		NodeList contextNodes =
				(NodeList) xPathExpression.evaluate(newWebService, XPathConstants.NODESET);
		if (contextNodes != null) {
			for (int i =0; i < contextNodes.getLength(); i++) {
				hostNode.removeChild(contextNodes.item(i));
			}
		}
		//Removing comment nodes
		xPathExpression = xpath.compile("//comment()");
		NodeList commentNodes =
				(NodeList) xPathExpression.evaluate(newWebService, XPathConstants.NODESET);
		if (commentNodes != null) {
			for (int i =0; i < commentNodes.getLength(); i++) {
				commentNodes.item(i).getParentNode().removeChild(commentNodes.item(i));
			}
		}

		// Whitespace-only text nodes are collected first and removed afterwards, so the recursive
		// walk does not change the child lists it is iterating.
		List<Node> nodeDeleteList = new ArrayList<>();
		findEmptyNodes(newWebService, nodeDeleteList);

		for (Node n: nodeDeleteList) {
			n.getParentNode().removeChild(n);
		}

		// A second pass removes whatever whitespace-only text nodes the XPath query still selects
		// after the first removal.
		xPathExpression = xpath.compile("//text()[normalize-space(.)='']");
		NodeList emptyNodes =
				(NodeList) xPathExpression.evaluate(newWebService, XPathConstants.NODESET);
		if (emptyNodes != null) {
			for (int i =0; i < emptyNodes.getLength(); i++) {
				emptyNodes.item(i).getParentNode().removeChild(emptyNodes.item(i));
			}
		}

		// The clone is appended as the last child of the original service's parent, the Server
		// element.
		Node serverNode = webService.getParentNode();
		serverNode.appendChild(newWebService);

		DOMSource domSource = new DOMSource(document);
		FileOutputStream tempServerXmlStream = new FileOutputStream(tempServerXmlFile);
		StreamResult streamResult = new StreamResult(tempServerXmlStream);


		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets two-space indentation through the transformer's xslt indent-amount output property;
		// the other two writers in this class set only INDENT.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

		try {
			transformer.transform(domSource, streamResult);
		} finally {
			tempServerXmlStream.close();
		}

		String appName = GoodiesUtil.readProperty("appName");

		GoodiesUtil.renameFile(appName, serverXmlFile, tempServerXmlFile, writer);
	}

	/**
	 * Post-order walk that adds every whitespace-only text node to nodeDeleteList; the pattern \s*
	 * also matches empty text.
	 */
	private static void findEmptyNodes(Node n, List<Node> nodeDeleteList) {
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			findEmptyNodes(nl.item(i), nodeDeleteList);
		}

		if (n.getNodeType() == Node.TEXT_NODE) {
			if (n.getNodeValue().matches("\\s*")) {
				nodeDeleteList.add(n);
			}
		}
	}

	/**
	 * Removes the whole legacy Service, its connectors and Host included. If it is absent, a
	 * message is written and server.xml is neither rewritten nor renamed.
	 */
	private static void removeLegacyCloudServiceToServerXML(String tomcatConfHomeDir) throws ParserConfigurationException,
	SAXException, IOException, InterruptedException,
	TransformerException, InstantiationException, XPathExpressionException {

		String serverXmlFile =
				tomcatConfHomeDir + File.separator + "conf" + File.separator + "server.xml";
		String tempServerXmlFile =
				tomcatConfHomeDir + File.separator + "conf" + File.separator + "server.xml_temp";

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities while parsing server.xml
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		File serverXml = new File(serverXmlFile);
		Document document = builder.parse(serverXml);

		Element eServer = document.getDocumentElement();
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression xPathExpression =
				xpath.compile("//Service"
						+ "[./@name=\""+ BACKLEVEL_CLOUD_SERVICE_NAME +"\"]");
		Node webService = (Node) xPathExpression.evaluate(eServer, XPathConstants.NODE);
		if (webService == null) {
			writer.write("Legacy cloud service is not configured");
			return;
		}

		webService.getParentNode().removeChild(webService);

		DOMSource domSource = new DOMSource(document);
		FileOutputStream tempServerXmlStream = new FileOutputStream(tempServerXmlFile);
		StreamResult streamResult = new StreamResult(tempServerXmlStream);


		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		try {
			transformer.transform(domSource, streamResult);
		} finally {
			tempServerXmlStream.close();
		}

		String appName = GoodiesUtil.readProperty("appName");

		GoodiesUtil.renameFile(appName, serverXmlFile, tempServerXmlFile, writer);
	}

	/**
	 * Points every Host under an Engine of the named service at <tomcatInstallDir>/<webAppsDir>,
	 * with workDir <tomcatInstallDir>/work. It then sets the directory of both listed access-log
	 * valve types anywhere in the document to <tomcatInstallDir>/logs. The appBase, workDir and
	 * directory attributes must already exist. Example: "/opt/t" and "webapps" give appBase
	 * /opt/t/webapps with a '/' separator.
	 */
	private static void updateCatalinaHomeAttributes(String tomcatInstallDir, Element eServer,
			String serviceName, String webAppsDir)
					throws XPathExpressionException {
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression xPathExpression;

		// In the predicate, .. is the Host's parent Engine, so the match is on the Engine's name
		// attribute, not the Service's.
		String expression = "//Service/Engine/Host[../@name=\"" + serviceName + "\"]";
		xPathExpression = xpath.compile(expression);

		NodeList hostsList = (NodeList)
				xPathExpression.evaluate(eServer, XPathConstants.NODESET);
		int n = hostsList.getLength();

		for (int i = 0; i < n; i++) {
			Node host = hostsList.item(i);
			if (host != null) {
				NamedNodeMap hostAttributes = host.getAttributes();
				Node appBaseNode = hostAttributes.getNamedItem("appBase");
				appBaseNode.setNodeValue(tomcatInstallDir + File.separator + webAppsDir);
				Node workDirNode = hostAttributes.getNamedItem("workDir");
				workDirNode.setNodeValue(tomcatInstallDir + File.separator + "work");
			}
		}

		List<String> valveExpressionList =
				Arrays.asList("//Valve[@className=\"org.apache.catalina.valves.AccessLogValve\"]",
						"//Valve[@className=\"com.netbackup.valve.NBAccessLogValve\"]");

		// Valves are matched across the whole document, not just the named service, so each call
		// rewrites all of them; updateServerXml calls this twice with the same logs path.
		for (String valveExpression: valveExpressionList) {
			xPathExpression = xpath.compile(valveExpression);

			NodeList valveList = (NodeList)
					xPathExpression.evaluate(eServer, XPathConstants.NODESET);
			n = valveList.getLength();
			for (int i = 0; i < n; i++) {
				Node valve = valveList.item(i);
				if (valve != null) {
					NamedNodeMap valveAttributes = valve.getAttributes();
					Node directoryNode = valveAttributes.getNamedItem("directory");
					directoryNode.setNodeValue(tomcatInstallDir + File.separator + "logs");
				}
			}
		}
	}
}
