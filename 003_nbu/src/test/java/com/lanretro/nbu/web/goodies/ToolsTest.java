/*
 * Exercises the command-line tools end to end: run() starts each main as a separate process, feeds
 * it stdin and collects its merged output and exit code. The tests then check what the tools leave
 * behind: the rewritten server.xml, a URL shortcut file, an encrypted password file and a record
 * from a stub sc command. They also check the exit codes for bad arguments, busy ports and a
 * missing terminal. WSServiceXmlWriter is the one tool called in-process, with System.out swapped
 * and restored.
 */
package com.lanretro.nbu.web.goodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs each tool's main in a child JVM; the password prompts get a terminal from script(1). */
public class ToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Minimal Tomcat server.xml with shutdown port 8005, HTTPS connector 8443 and relative webapps
     * and logs directories, all of which the updater test expects to see replaced.
     */
    private static final String SERVER_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<Server port=\"8005\" shutdown=\"SHUTDOWN\">\n"
            + "  <Service name=\"Catalina\">\n"
            + "    <Connector port=\"8080\" protocol=\"HTTP/1.1\" redirectPort=\"8443\"/>\n"
            + "    <Connector port=\"8443\" protocol=\"HTTP/1.1\" SSLEnabled=\"true\" scheme=\"https\""
            + " keystoreFile=\"conf/.keystore\" keystorePass=\"changeit\"/>\n"
            + "    <Engine name=\"Catalina\" defaultHost=\"localhost\">\n"
            + "      <Host name=\"localhost\" appBase=\"webapps\" workDir=\"work\">\n"
            + "        <Valve className=\"org.apache.catalina.valves.AccessLogValve\" directory=\"logs\"/>\n"
            + "      </Host>\n"
            + "    </Engine>\n"
            + "  </Service>\n"
            + "</Server>\n";

    /**
     * Exit status and combined output of one child run; the output also serves as the assertion
     * message.
     */
    static class Result {
        int exit;
        String out;
    }

    /**
     * Builds the java command from the running JVM's home and classpath so the child sees the same
     * classes. With terminal true, the command becomes one quoted shell string for script -qec.
     * Input is written after a pause, and stdin is always closed. Output is read to end of stream
     * before waitFor, so the child cannot block on a full pipe.
     */
    private Result run(boolean terminal, String input, Map<String, String> env, String mainClass, String... args)
            throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "com.lanretro.nbu.web.goodies." + mainClass));
        cmd.addAll(Arrays.asList(args));
        if (terminal) {
            StringBuilder line = new StringBuilder();
            for (String c : cmd) {
                // Single-quotes each argument and turns an embedded ' into '\'' so the shell keeps
                // it as one word, e.g. it's becomes 'it'\''s'.
                line.append('\'').append(c.replace("'", "'\\''")).append("' ");
            }
            cmd = Arrays.asList("script", "-qec", line.toString(), "/dev/null");
        }
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (env != null) {
            pb.environment().putAll(env);
        }
        Process p = pb.start();
        // Closing stdin even when input is null gives the child end-of-file, so a read from it
        // does not wait forever.
        try (OutputStream in = p.getOutputStream()) {
            if (input != null) {
                Thread.sleep(1500); // let the prompt switch echo off
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        Result r = new Result();
        try (InputStream out = p.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = out.read(b)) > 0;) {
                buf.write(b, 0, n);
            }
            r.out = buf.toString("UTF-8");
        }
        r.exit = p.waitFor();
        return r;
    }

    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Sets new https and shutdown ports and expects server.xml to carry them with the shutdown
     * command gone, appBase and log directories under the install dir, and no temp file left. The
     * URL file must point at the hostname and new https port, and a later -status run must report
     * both ports.
     */
    @Test
    public void wmcPortsUpdaterUpdatesServerXmlAndReportsStatus() throws Exception {
        File home = tmp.newFolder("tomcat");
        File serverXml = new File(home, "conf/server.xml");
        serverXml.getParentFile().mkdirs();
        Files.write(serverXml.toPath(), SERVER_XML.getBytes(StandardCharsets.UTF_8));
        File urlFile = new File(home, "nbws.url");

        Result r = run(false, null, null, "WmcPortsUpdater", "-tomcatConfHomeDir", home.getPath(),
                "-tomcatInstallDir", "/opt/tc", "-httpsPort", "9443", "-shutdownPort", "9105",
                "-urlFile", urlFile.getPath(), "-hostname", "web1.example");
        assertEquals(r.out, 0, r.exit);
        String xml = read(serverXml);
        assertTrue(xml, xml.contains("port=\"9443\"") && xml.contains("<Server port=\"9105\""));
        assertFalse(xml, xml.contains("SHUTDOWN") || xml.contains("port=\"8443\""));
        assertTrue(xml, xml.contains("appBase=\"/opt/tc/webapps\"") && xml.contains("directory=\"/opt/tc/logs\""));
        assertFalse(new File(home, "conf/server.xml_temp").exists());
        assertTrue(read(urlFile).contains("URL=https://web1.example:9443/nbwebservice"));

        r = run(false, null, null, "WmcPortsUpdater", "-tomcatConfHomeDir", home.getPath(), "-status");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("Current Https Port: 9443") && r.out.contains("Current Shutdown Port: 9105"));
    }

    /**
     * Every bad invocation here exits 255: a port above 65535, an unknown option, options without
     * -tomcatConfHomeDir, and an unparseable server.xml.
     */
    @Test
    public void wmcPortsUpdaterRejectsBadArguments() throws Exception {
        String home = tmp.newFolder("tomcat").getPath();
        Result r = run(false, null, null, "WmcPortsUpdater", "-tomcatConfHomeDir", home, "-httpsPort", "70000");
        assertEquals(255, r.exit);
        assertTrue(r.out, r.out.contains("Https Port: 70000 is not a valid port"));

        r = run(false, null, null, "WmcPortsUpdater", "-tomcatConfHomeDir", home, "-httpPort", "80", "-status");
        assertEquals(255, r.exit);
        assertTrue(r.out, r.out.contains("Invalid argument passed: -httpPort"));

        r = run(false, null, null, "WmcPortsUpdater", "-httpsPort", "9443");
        assertEquals(255, r.exit);
        assertTrue(r.out, r.out.contains("mismatch in no of arguments"));

        // a server.xml that cannot be parsed fails the run, and no shortcut file is written
        File serverXml = new File(home, "conf/server.xml");
        serverXml.getParentFile().mkdirs();
        // 100 characters end inside the Service start tag (39 + 41 characters for the first two
        // lines, then 20 more), before any Connector.
        Files.write(serverXml.toPath(), SERVER_XML.substring(0, 100).getBytes(StandardCharsets.UTF_8));
        File urlFile = new File(home, "nbws.url");
        r = run(false, null, null, "WmcPortsUpdater", "-tomcatConfHomeDir", home, "-tomcatInstallDir", "/opt/tc",
                "-httpsPort", "9443", "-urlFile", urlFile.getPath(), "-hostname", "web1.example");
        assertEquals(r.out, 255, r.exit);
        assertFalse(urlFile.exists());
    }

    /**
     * Binds 8205, 8305 and 8405 itself; a bind that fails means the port is already taken, which
     * serves as well. The assertions expect autofind to give up with exit 254.
     */
    @Test
    public void wmcPortsUpdaterExitsWhenNoChoiceOfPortsIsFree() throws Exception {
        List<ServerSocket> held = new ArrayList<ServerSocket>();
        for (int port : new int[] {8205, 8305, 8405}) {
            try {
                held.add(new ServerSocket(port));
            } catch (Exception alreadyInUse) {
                // busy anyway
            }
        }
        try {
            Result r = run(false, null, null, "WmcPortsUpdater", "-autofindports", "true", "-verbose", "true",
                    "-tomcatConfHomeDir", tmp.getRoot().getPath());
            assertEquals(r.out, 254, r.exit);
            assertTrue(r.out, r.out.contains("No ports found available"));
        } finally {
            for (ServerSocket s : held) {
                s.close();
            }
        }
    }

    /**
     * Runs under script so the prompt has a terminal. 32 decoded bytes is a 16-byte IV plus one
     * 16-byte block, which the six-character password fits into.
     */
    @Test
    public void userDetailsWritesTheEncryptedPassword() throws Exception {
        File passFile = new File(tmp.getRoot(), "pass.enc");
        Result r = run(true, "s3cret\n", null, "UserDetails", passFile.getPath());
        assertEquals(r.out, 0, r.exit);
        String written = read(passFile).trim();
        // IV and one AES block, never the password itself
        assertEquals(32, Base64.getDecoder().decode(written).length);
        assertFalse(written.contains("s3cret"));
    }

    /**
     * Without a terminal the child must exit with NO_CONSOLE_ERROR and leave no file; with no
     * argument at all it exits with INVALID_ARGUMENT_COUNT.
     */
    @Test
    public void userDetailsFailsWithoutConsoleOrFile() throws Exception {
        File passFile = new File(tmp.getRoot(), "pass.enc");
        assertEquals(ErrorCodesEnum.NO_CONSOLE_ERROR.errorCode(), run(false, null, null, "UserDetails", passFile.getPath()).exit);
        assertFalse(passFile.exists());
        assertEquals(ErrorCodesEnum.INVALID_ARGUMENT_COUNT.errorCode(), run(false, null, null, "UserDetails").exit);
    }

    /**
     * A stub sc from ../stubs/sc, placed ahead of PATH, writes the arguments it received into
     * SC_RECORD_FILE. The test can then compare them exactly, while the log must show only the
     * masked password.
     */
    @Test
    public void serviceConfigRunsScWithTheMaskedPasswordLogged() throws Exception {
        File record = new File(tmp.getRoot(), "sc.txt");
        File log = new File(tmp.getRoot(), "svc.log");
        Map<String, String> env = new java.util.HashMap<String, String>();
        env.put("PATH", new File("../stubs/sc").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        env.put("SC_RECORD_FILE", record.getPath());

        Result r = run(true, "pw0rd\n", env, "ServiceConfig", "-serviceName", "NbWebSvc", "-startType", "auto",
                "-binPath", "/opt/nb/wmcsvc", "-srvName", "nbwmc", "-obj", "DOM\\nbwebsvc", "-logFileName", log.getPath());
        assertEquals(r.out, 0, r.exit);
        // binPath and -srvname arrive quoted in one value, and the record shows only that a
        // password was given.
        assertEquals("service=NbWebSvc\nstart=auto\nbinPath=\"/opt/nb/wmcsvc\" -srvname \"nbwmc\"\n"
                + "obj=DOM\\nbwebsvc\npassword=given\n", read(record));
        String logged = read(log);
        assertTrue(logged, logged.contains("obj= \"DOM\\nbwebsvc\" password= ********"));
        assertFalse(logged, logged.contains("pw0rd"));

        // An unknown start type makes the stub exit 1, which ServiceConfig reports and maps to
        // SC_CONFIG_ERROR.
        r = run(true, "pw0rd\n", env, "ServiceConfig", "-serviceName", "NbWebSvc", "-startType", "sometimes",
                "-binPath", "/opt/nb/wmcsvc", "-srvName", "nbwmc", "-obj", "nbwebsvc");
        assertEquals(r.out, ErrorCodesEnum.SC_CONFIG_ERROR.errorCode(), r.exit);
        assertTrue(r.out, r.out.contains("Error occured while configuring service. Error code :1"));

        // With too few arguments the usage text is printed and the exit code is
        // INVALID_ARGUMENT_COUNT.
        r = run(false, null, env, "ServiceConfig", "-serviceName", "NbWebSvc", "-startType", "auto");
        assertEquals(ErrorCodesEnum.INVALID_ARGUMENT_COUNT.errorCode(), r.exit);
        assertTrue(r.out, r.out.contains("Arguments:"));
    }

    /**
     * The finally restores the real System.out before any assertion runs. Start and Stop blocks
     * are cut out by their tags, so the 9th argument (120) must land in Start and the 10th (60) in
     * Stop, each with its run or stop argument.
     */
    @Test
    public void wsServiceXmlWriterPrintsStartAndStopBlocks() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            WSServiceXmlWriter.main(new String[] {"nbwmc", "/opt/tc/bin", "catalina.sh", "/opt/tc", "/var/log/tc",
                "-Xmx1g", "/opt/tc", "/usr/lib/jvm/jre", "120", "60"});
        } finally {
            System.setOut(stdout);
        }
        String xml = buf.toString("UTF-8");
        String start = xml.substring(xml.indexOf("<Start>"), xml.indexOf("</Start>"));
        String stop = xml.substring(xml.indexOf("<Stop>"), xml.indexOf("</Stop>"));
        assertTrue(xml, xml.startsWith("<?xml") && xml.trim().endsWith("</WrapperService_Info>"));
        assertTrue(start, start.contains("ServiceName =\"nbwmc\"") && start.contains("value =\"120\"")
                && start.contains("<CmdArg value=\"run\"/>"));
        assertTrue(stop, stop.contains("value =\"60\"") && stop.contains("<CmdArg value=\"stop\"/>"));
    }
}
