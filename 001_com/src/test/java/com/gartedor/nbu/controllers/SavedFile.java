package com.gartedor.nbu.controllers;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: a file of the plug-in's data folder (shared with other runs) as it was when taken, put back by
 * restore() (deleted if it did not exist).
 */
public class SavedFile {
   public static final File DATA = new File("/storage/vsphere-client/netbackup");

   private final File file;
   private final byte[] content;

   public SavedFile(String name) throws Exception {
      file = new File(DATA, name);
      content = file.exists() ? Files.readAllBytes(file.toPath()) : null;
   }

   public String read() throws Exception {
      return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
   }

   public void restore() throws Exception {
      if (content == null) {
         file.delete();
      } else {
         Files.write(file.toPath(), content);
      }
   }
}
