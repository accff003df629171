// Stand-in for the NetBackup vendor config library: marker of a configuration object.
package com.netbackup.common.config;

public interface IConfig {
}
