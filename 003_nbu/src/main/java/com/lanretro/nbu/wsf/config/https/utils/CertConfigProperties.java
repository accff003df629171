/*
 * Holds one client's alias properties file in memory and writes it back after each change.
 * CertConfig reads values by key, adds single values, and deletes a value by rebuilding its key's
 * list. A file whose length is zero is removed instead of being kept. On Unix, a new file is
 * created owner read-write and group read, with its group set to a fixed name.
 */
package com.lanretro.nbu.wsf.config.https.utils;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.SystemUtils;

public class CertConfigProperties {
    private static final ILogger logger = LoggerFactory
                .getLogger(CertConfigProperties.class);
    private PropertiesConfiguration config;
    private File file;

    /**
     * A missing file leaves the configuration empty. A load error is logged and thrown, so that no
     * later save writes an empty configuration over the file.
     */
    public CertConfigProperties(File file) throws IOException {
        this.file = file;
        config = new PropertiesConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (ConfigurationException e) {
            logger.error("ConfigurationException ", e);
            throw new IOException(e);
        }
    }

    /**
     * A file that does not exist yet is created with restricted permissions before the save. If
     * creating it or setting its group fails, the error is logged and the save is still attempted.
     */
    private void saveFile() {
        if (!file.exists()) {
            try {
                if (SystemUtils.IS_OS_UNIX) {
                    Set<PosixFilePermission> perms = EnumSet.of(
                        PosixFilePermission.OWNER_READ,
                        PosixFilePermission.OWNER_WRITE,
                        PosixFilePermission.GROUP_READ);
                    Files.createFile(file.toPath(),
                        PosixFilePermissions.asFileAttribute(perms));

                    UserPrincipalLookupService userLookupService = file.toPath()
                        .getFileSystem().getUserPrincipalLookupService();
                    GroupPrincipal groupPrincipal =
                        userLookupService.lookupPrincipalByGroupName("nbwebgrp");
                    Files.getFileAttributeView(file.toPath(), PosixFileAttributeView.class)
                        .setGroup(groupPrincipal);
                } else {
                    file.createNewFile();
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
        try {
            config.save(file);
        } catch (ConfigurationException e) {
            logger.error("ConfigurationException ", e);
        }
    }

    public void addProperty(String key, String value) {
        config.addProperty(key, value);
        saveFile();
    }

    /**
     * Returns every value stored under the key, as an empty array when the key is absent.
     */
    public String[] getProperty(String property) {
        return config.getStringArray(property);
    }

    public void deleteProperty(String key, String value) {
        // A zero-length or missing file is deleted and the delete ends there, since there is
        // nothing to remove.
        if (!deleteFileIfEmpty()) {
            String[] properties = getProperty(key);
            ArrayList<String> propertiesToKeep = new ArrayList<String>();
            boolean deletedProperty = false;

            // Matching ignores case, so deleting "a" from [a, b, A] removes both "a" and "A" and
            // keeps [b].
            for (int i = 0; i < properties.length; i++) {
                if (!properties[i].equalsIgnoreCase(value)) {
                    propertiesToKeep.add(properties[i]);
                } else {
                    deletedProperty = true;
                }
            }

            // Only delete if necessary
            if (deletedProperty) {
                // The key is cleared and saved first, and then each kept value is added back, with
                // each add saving the file again.
                clearProperties(key);
                for (String property : propertiesToKeep) {
                    addProperty(key, property);
                }
                deleteFileIfEmpty();
            }
        }
    }

    /**
     * File.length is 0 for a missing file as well, so this also returns true when no file exists.
     */
    public boolean deleteFileIfEmpty() {
        if (file.length() == 0) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Removes every value under the key and saves the file at once.
     */
    private void clearProperties(String key) {
        config.clearProperty(key);
        try {
            config.save(file);
        } catch (ConfigurationException e) {
            logger.error("ConfigurationException ", e);
        }
    }
}
