package com.gartedor.nbu.controllers;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;
import com.lanretro.nbu.stubs.master.NbuMasterStub;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Test helper: the master server stand-in (stubs/nbu-master) with its sample data, started in this JVM
 * on a free port (masters "localhost" on 127.0.0.1 and "127.0.0.2" on 127.0.0.2), and masters added to
 * the plug-in through its service's public call, with the zip the stand-in wrote, as the host's UI does.
 */
public class MasterHost {
   public static final String SAMPLE_DATA = "../stubs/nbu-master/master-sample.json";

   public final int port;
   public final File outDir;

   public MasterHost() throws Exception {
      try (ServerSocket socket = new ServerSocket(0)) {
         port = socket.getLocalPort();
      }
      outDir = Files.createTempDirectory("nbu-master").toFile();
      NbuMasterStub.main(new String[] { String.valueOf(port), SAMPLE_DATA, outDir.getPath() });
   }

   /** Adds the master with the zip the stand-in wrote for it. */
   public boolean add(NBUMonitorService service, String master) throws Exception {
      File zip = new File(outDir, master + ".zip");
      return service.addMasterServer(master, port, zip.getName(), Files.readAllBytes(zip.toPath()));
   }
}
