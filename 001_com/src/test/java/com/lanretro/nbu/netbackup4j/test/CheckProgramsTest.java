/*
 * Runs the client check programs Test and TestIR end to end against an NbuMasterStub process in a
 * child JVM on port 8443, loaded from the sample master file. Each test calls startMaster, which
 * waits for the stub's log line, and then trust, which adds the stub's certificate to the
 * truststore. It then captures what the program's main prints and checks it. setUp records the
 * data folder's file names so that tearDown can delete only the files the run added. tearDown also
 * removes the alias, clears the inventory property, stops the process and empties the temporary
 * folder.
 */
package com.lanretro.nbu.netbackup4j.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanretro.nbu.NBUMonitorService.util.CertificateManager;
import com.lanretro.nbu.NBUMonitorService.util.PreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client's check programs Test and TestIR, run against the master stand-in (a process on port
 * 8443, as the programs fix) and the vCenter stand-in's sample inventory.
 */
public class CheckProgramsTest {
	/** Test's master name. The trust manager takes a certificate signed by any entry of the truststore. */
	private static final String ALIAS = "master1.example";
	/**
	 * This is the plug-in's data folder. Its names at setUp are kept in before, and any other file
	 * found in it at tearDown is deleted.
	 */
	private final File data = new File(PreferencesManager.getDataFolderName());
	private List<String> before;
	private File out;
	private Process master;

	@Before
	public void setUp() throws Exception {
		String[] files = data.list();
		// list() returns null when the folder does not exist yet; the empty list then makes every
		// file found later count as new.
		before = files == null ? new ArrayList<String>() : Arrays.asList(files);
		// Holds the stub's log, its certificate zip and the rewritten properties file, and is
		// removed in tearDown.
		out = Files.createTempDirectory("nbu-master").toFile();
	}

	@After
	public void tearDown() throws Exception {
		CertificateManager.removeCertificate(ALIAS);
		System.clearProperty("vim25.inventory");
		// Deletes only files whose names were not present at setUp.
		for (File f : data.exists() ? data.listFiles() : new File[0])
			if (!before.contains(f.getName()))
				f.delete();
		if (master != null) {
			// destroy is followed by waitFor so the process has ended before the next test starts
			// another on the same port.
			master.destroy();
			master.waitFor();
		}
		for (File f : out.listFiles())
			f.delete();
		out.delete();
	}

	/** Starts the stand-in on the sample data (token: null = generated) and waits for both masters. */
	private void startMaster(String token) throws Exception {
		// This is a child JVM with this JVM's java and classpath, given the port, the sample file
		// and the output folder, plus the token when one is passed.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "com.lanretro.nbu.stubs.master.NbuMasterStub", "8443",
				"../stubs/nbu-master/master-sample.json", out.getPath()));
		// A null token leaves the argument out; the first test passes an empty string, which is
		// still added as an argument.
		if (token != null)
			cmd.add(token);
		File log = new File(out, "master.log");
		master = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		String text = "";
		// Polls the log every 100 ms, at most 600 times (about 60 seconds), and stops early once
		// the line appears or the process exits.
		for (int i = 0; i < 600 && master.isAlive() && !text.contains("master 127.0.0.2 listening"); i++) {
			Thread.sleep(100);
			text = new String(Files.readAllBytes(log.toPath()));
		}
		// The whole log is the failure message, so a stub that died shows its output.
		assertTrue(text, text.contains("master 127.0.0.2 listening"));
	}

	/** Puts the CA of the stand-in's master localhost into the plug-in's truststore. */
	private void trust() throws Exception {
		File pem = new File(out, "localhost_WSL.pem");
		ZipFile zip = new ZipFile(new File(out, "localhost.zip"));
		// Extracts the PEM from the zip the stub wrote into out, under the same file name.
		Files.copy(zip.getInputStream(zip.getEntry(pem.getName())), pem.toPath());
		zip.close();
		CertificateManager.addCertificate(ALIAS, pem);
	}

	/**
	 * Swaps System.out for an autoflushing buffer, runs the program, and restores the real stream
	 * in finally even if the program throws. It then echoes the captured text to the real stream
	 * and returns it.
	 */
	private static String printed(Runnable program) {
		PrintStream saved = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			program.run();
		} finally {
			System.setOut(saved);
		}
		String s = buf.toString();
		saved.println(s);
		return s;
	}

	@Test
	public void testRestoresTheLatestImageOfTheFoundClient() throws Exception {
		assertEquals("/etc/hosts maps master1.example", "127.0.0.1",
				InetAddress.getByName("master1.example").getHostAddress());
		startMaster("");
		trust();
		String s = printed(() -> com.lanretro.nbu.netbackup4j.test.Test.main(new String[0]));
		// The output must end exactly with the job id text, not merely contain it.
		assertTrue(s, s.contains("BackupId: testvm01_1796893200") && s.endsWith("jobid: 1001"));
	}

	@Test
	public void testIRActivatesTheLatestImageAndCommandsItsRecovery() throws Exception {
		startMaster(null);
		trust();
		File props = new File(out, "TestIR.properties");
		String text = new String(Files.readAllBytes(new File("../stubs/nbu-master/sample/TestIR.properties").toPath()),
				StandardCharsets.UTF_8);
		// Points the sample properties at this test's folder by replacing the path the sample
		// uses.
		Files.write(props.toPath(), text.replace("/tmp/nbu-master", out.getPath()).getBytes(StandardCharsets.UTF_8));
		// The inventory property is cleared again in tearDown.
		System.setProperty("vim25.inventory", "../stubs/vim25/inventory-sample.json");
		String s = printed(() -> TestIR.main(new String[] { props.getPath() }));
		// Each expected line must appear somewhere in the output, in any order.
		for (String line : new String[] { "IR Ready Latest Image Bkp ID: web01_1796695200",
				"NBIRInitSummary [result=0, errorMsg=, jobs= web01:1001]", "Active IR Count:1",
				"Initiated re-activate for 1 status code 0", "Initiated re-activate for ID 9999 status code -1",
				"Initiated ir_done for 1 status code 0", "Initiated ir_done for ID 9999 status code -1",
				"deactivation initiated for ID 9999 status code -1", "Done testing..." })
			assertTrue(line + " in\n" + s, s.contains(line));
	}
}
