/*
 * Copies game resources bundled as APK assets into the app's external files directory and checks
 * whether the result is usable. seedCoreDirect copies the full package snapshot, the pck data and
 * the game version file. seedIfNeeded is a count-based variant that copies res_base only when too
 * few large files are already present. coreResourcesReady checks each core package file against
 * its expected SHA-256 digest and requires a non-empty game version file. markSeedComplete and
 * isSeedComplete write and read a marker in internal storage so later launches can skip the work.
 */
package com.seldenia;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Copies the bundled first-install resources from the APK assets into external
 * storage and verifies the core package files against known SHA-256 digests.
 */
public final class FirstInstallResourceSeeder {
  /**
   * The marker name is built from this value, so changing it makes every existing install look
   * unseeded and seed again.
   */
  private static final String SEED_VERSION = "rok_seed_shop_en_v1";
  private static final String SEED_MARKER = SEED_VERSION + ".complete";
  /**
   * Exact number of entries the package snapshot must list, and also the count of large files at
   * which seedIfNeeded skips copying.
   */
  private static final int SNAPSHOT_FILE_COUNT = 17;

  /**
   * Maps each core file name to its Base64-encoded SHA-256 digest; insertion order fixes the order
   * in which coreResourcesReady checks them.
   */
  private static final java.util.LinkedHashMap<String, String> CORE_HASHES =
      new java.util.LinkedHashMap<String, String>();
  static {
    CORE_HASHES.put("arts.png", "34407hqb+hMmLn11ReCYQRyytVDo5yVpqw0h5pLh6NQ=");
    CORE_HASHES.put("configs.png", "dhW1se+Xd+TkTtrbarhCtDzFE1J2Ot/iy41ZZa16CRw=");
    CORE_HASHES.put("data.png", "loQEVe3vTPUJYKmITLzhwTJx/Flf5BCnqpPn8xyPhfA=");
    CORE_HASHES.put("lua.png", "ZuUwJLbo7N+/XB14CIPQiRHdQkaQrPfVBT+0Fl8eEFU=");
  }

  /**
   * Returns false at the first core file that is missing or fails its digest check, so one stale
   * file is enough to report not ready; only after all pass is the game version file checked for
   * existence and non-zero length.
   */
  public static boolean coreResourcesReady(Context context) {
    if (context == null) return false;
    // A null external directory, for example when storage is unavailable, counts as not ready
    // rather than as an error.
    File external = context.getExternalFilesDir(null);
    if (external == null) return false;
    File pkg = new File(external, "package");
    for (String name : CORE_HASHES.keySet()) {
      if (!isCoreFileReady(pkg, name)) return false;
    }
    File gameVersion = new File(external, "patcher/config/game_ver.sw");
    return gameVersion.isFile() && gameVersion.length() > 0;
  }

  private static boolean isCoreFileReady(File pkg, String name) {
    File file = new File(pkg, name);
    String expected = CORE_HASHES.get(name);
    // A name absent from CORE_HASHES has no expected digest and is reported as not ready.
    if (!file.isFile() || expected == null) return false;
    // Decoding the stored text gives the raw digest bytes, which are compared with the computed
    // digest; arrays of different length compare as unequal.
    byte[] expectedDigest = Base64.decode(expected, Base64.DEFAULT);
    byte[] actualDigest = sha256File(file);
    return actualDigest != null && MessageDigest.isEqual(expectedDigest, actualDigest);
  }

  /**
   * Streams the file in 8 KiB chunks so large packages are hashed without loading them whole; any
   * I/O or algorithm failure returns null, which isCoreFileReady treats as a mismatch.
   */
  private static byte[] sha256File(File file) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      try (InputStream in = new FileInputStream(file)) {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) digest.update(buffer, 0, read);
      }
      return digest.digest();
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Only the marker's existence is checked here; file contents are not verified again.
   */
  public static boolean isSeedComplete(Context context) {
    if (context == null) return false;
    File files = context.getFilesDir();
    return files != null && new File(files, SEED_MARKER).isFile();
  }

  /**
   * Failures are swallowed, so a missing marker only means the next launch seeds and verifies
   * again.
   */
  public static void markSeedComplete(Context context) {
    try {
      if (context == null) return;
      File files = context.getFilesDir();
      if (files == null) return;
      File marker = new File(files, SEED_MARKER);
      // Creating the marker only when absent makes repeated calls harmless.
      if (!marker.exists()) marker.createNewFile();
    } catch (Exception ignored) {
    }
  }

  /**
   * Writes the asset to a sibling .seedtmp file and then renames it over the target, so the target
   * path never holds a partly written copy from this call. A temp file left over from an
   * interrupted run is removed first. Throws if the rename fails or the result is empty, which
   * aborts the caller's remaining steps.
   */
  private static void copyCoreAsset(AssetManager assets, File destination, String name, String asset)
      throws Exception {
    File out = new File(destination, name);
    File tmp = new File(out.getAbsolutePath() + ".seedtmp");
    if (tmp.exists()) tmp.delete();
    try (InputStream in = assets.open(asset, AssetManager.ACCESS_STREAMING);
        FileOutputStream sink = new FileOutputStream(tmp)) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) >= 0) sink.write(buffer, 0, read);
      sink.flush();
    }
    if (out.exists()) out.delete();
    if (!tmp.renameTo(out) || out.length() <= 0) {
      throw new IOException("could not activate verified core resource");
    }
  }

  /**
   * Always overwrites the package snapshot, then copies pck data if needed, then the game version
   * file. A thrown exception stops the later steps and is only logged, so coreResourcesReady is
   * what reports the failure.
   */
  public static void seedCoreDirect(Context context) {
    Log.i("ROKSeed", "direct core copy entered");
    try {
      if (context == null) return;
      File external = context.getExternalFilesDir(null);
      if (external == null) return;
      File pkg = new File(external, "package");
      // The second exists check covers a directory created by something else between the first
      // check and mkdirs.
      if (!pkg.exists() && !pkg.mkdirs() && !pkg.exists()) return;
      AssetManager assets = context.getAssets();
      seedFullPackageSnapshot(assets, pkg);
      seedPckIfNeeded(assets, external);
      File patcher = new File(external, "patcher/config");
      if (patcher.exists() || patcher.mkdirs() || patcher.exists()) {
        copyCoreAsset(assets, patcher, "game_ver.sw", "first_install_seed/patcher/config/game_ver.sw");
        Log.i("ROKSeed", "verified full first-install resource snapshot copied before Unity");
      }
    } catch (Exception e) {
      Log.e("ROKSeed", "direct core resource copy failed", e);
    }
  }

  /**
   * The asset folder must list exactly SNAPSHOT_FILE_COUNT entries; a list of 16 or 18 throws
   * before anything is copied.
   */
  private static void seedFullPackageSnapshot(AssetManager assets, File destination) throws Exception {
    String[] names = assets.list("first_install_seed/package");
    if (names == null || names.length != SNAPSHOT_FILE_COUNT) {
      throw new IOException("complete first-install package snapshot is missing");
    }
    for (String name : names) {
      copyCoreAsset(assets, destination, name, "first_install_seed/package/" + name);
    }
  }

  /**
   * Unlike seedCoreDirect, this copies the package only when the local copy looks incomplete, and
   * never writes the game version file; failures are logged so the next launch can try again.
   */
  public static void seedIfNeeded(Context context) {
    if (context == null) return;
    try {
      File external = context.getExternalFilesDir(null);
      if (external == null) return;
      File pkg = new File(external, "package");
      if (!pkg.exists() && !pkg.mkdirs() && !pkg.exists()) {
        return;
      }

      AssetManager assets = context.getAssets();
      String[] names = assets.list("res_base/package");
      if (names == null || names.length <= 0) {
        return;
      }
      // Files larger than 1 KiB count as already seeded; 17 of them mean the base is complete.
      int present = 0;
      for (String name : names) {
        File target = new File(pkg, name);
        if (target.isFile() && target.length() > 1024) {
          present++;
        }
      }
      // With 20 asset names of which 17 exist locally above 1 KiB, present is 17 and nothing is
      // copied.
      if (present >= SNAPSHOT_FILE_COUNT) {
        Log.i("ROKSeed", "complete resource base already present");
      } else {
        Log.i("ROKSeed", "fresh or incomplete install; copying complete resource base");
        // Copies every listed file, including ones already present, with the same temp-then-rename
        // steps as copyCoreAsset but without its empty-file check.
        for (String name : names) {
          File out = new File(pkg, name);
          File tmp = new File(out.getAbsolutePath() + ".seedtmp");
          if (tmp.exists()) tmp.delete();
          try (InputStream in = assets.open("res_base/package/" + name, AssetManager.ACCESS_STREAMING);
              FileOutputStream sink = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) >= 0) sink.write(buffer, 0, read);
            sink.flush();
          }
          if (out.exists()) out.delete();
          if (!tmp.renameTo(out)) {
            throw new IOException("could not activate seeded resource");
          }
        }
        Log.i("ROKSeed", "complete resource base copied");
      }

      // The pck step runs whether or not the package base was copied.
      File external2 = context.getExternalFilesDir(null);
      if (external2 != null) seedPckIfNeeded(assets, external2);
    } catch (Exception e) {
      Log.e("ROKSeed", "first-install resource bootstrap failed; it will retry next launch", e);
    }
  }

  /**
   * Returns without copying when the directory cannot be created or the asset folder is missing or
   * empty; otherwise, below the threshold it recopies every listed file, not just the missing
   * ones.
   */
  private static void seedPckIfNeeded(AssetManager assets, File external) throws Exception {
    File pckData = new File(external, "pck/data");
    if (!pckData.exists() && !pckData.mkdirs() && !pckData.exists()) return;
    String[] names = assets.list("first_install_seed/pck/data");
    if (names == null || names.length <= 0) return;
    // Fewer than 3 files larger than 1 KiB means the pck data has to be copied again.
    int present = 0;
    for (String name : names) {
      File target = new File(pckData, name);
      if (target.isFile() && target.length() > 1024) {
        present++;
      }
    }
    if (present >= 3) return;
    for (String name : names) {
      File out = new File(pckData, name);
      File tmp = new File(out.getAbsolutePath() + ".seedtmp");
      if (tmp.exists()) tmp.delete();
      try (InputStream in = assets.open("first_install_seed/pck/data/" + name, AssetManager.ACCESS_STREAMING);
          FileOutputStream sink = new FileOutputStream(tmp)) {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) >= 0) sink.write(buffer, 0, read);
        sink.flush();
      }
      if (out.exists()) out.delete();
      if (!tmp.renameTo(out)) {
        throw new IOException("could not activate seeded pck resource");
      }
    }
  }
}
