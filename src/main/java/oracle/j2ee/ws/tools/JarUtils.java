package oracle.j2ee.ws.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarUtils
	{

	public JarUtils()
		{
		}

	/**
	 * Writes every entry under destnArea, creating parent directories as needed. The jar is closed
	 * even when extraction fails.
	 */
	public static void extract(File jarPath,	File destnArea) throws IOException
		{
		JarFile jar = null;
		FileOutputStream fileOut = null;
		InputStream entryStream = null;
		try
			{
			jar = new JarFile(jarPath);

			for (Enumeration enumeration = jar.entries();	enumeration.hasMoreElements();)
				{
				// extract an entry from the jar file
                JarEntry entry = (JarEntry) enumeration.nextElement();
                entryStream = jar.getInputStream(entry);
                
                try
                    {
					String fname = entry.getName().replace('/', File.separatorChar);
					File file = new File(destnArea, fname);

					// refuse entries that would be written outside the target directory
					String destPath = destnArea.getCanonicalPath();
					String filePath = file.getCanonicalPath();
					// For example, with destnArea /tmp/d, the entry "../e.txt" resolves to
					// /tmp/e.txt and is rejected. The separator is appended so that /tmp/d2 does
					// not pass as lying under /tmp/d.
					if (!filePath.equals(destPath)
						&& !filePath.startsWith(destPath + File.separator))
						{
						throw new IOException(
							"Entry is outside of the target directory: " + entry.getName());
						}

					File pFile = file.getParentFile();
					
                    if (!pFile.exists() && !pFile.mkdirs())
                        {
                        throw new IOException(
						"Unable to create directory: " + file.getPath());
                        }
					
					// Every entry but a directory entry is written as a file. Directory entries
					// such as "com/x/" write nothing, though their parent directory is still
					// created.
					if(!entry.isDirectory()){
						fileOut = new FileOutputStream(file);
						FileUtils.pipe(entryStream,fileOut);
						fileOut.close();
						fileOut = null;
						}
                    }
                catch (IOException e)
                    {
					throw new IOException(
						"JarUtilities.extract() could not extract "
							+ jarPath + " "	+ e.getMessage());
                    }
                finally
                    {
                    if (fileOut != null)
                        fileOut.close();
                    if (entryStream != null)
                        entryStream.close();
                    }
			    } //end all entries of jar.
			} // end try
		catch (IOException e)
            {
			throw new IOException(
				"JarUtilities :extract() could not extract "
					+ jarPath + " "	+ e.getMessage());
            }
		finally
			{
			if (jar != null)
				jar.close();
			}
		}

	/**
	 * Add a file entry to a jar file
	 */
	public static void putFileToJar(File file,String base,JarOutputStream out,
									boolean delete,String suffix)
		throws IOException, FileNotFoundException
		{

		String newBase = null;
		if (base.length() > 0)
			newBase = base + '/' + file.getName();
		else
			newBase = file.getName();

		if (file.isDirectory())
			{

			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
				{
				putFileToJar(files[i], newBase, out, delete, suffix);
				}
			if (delete)
				file.delete();
			return;
			}

		// With delete set, files filtered out by suffix are deleted too, and directories are
		// deleted after their contents.
		if (suffix != null && !file.getName().endsWith(suffix))
			{
			if (delete)
				file.delete();
			return;
			}

		out.putNextEntry(new JarEntry(newBase));

		FileInputStream fin = new FileInputStream(file);
		try
			{
			FileUtils.pipe(fin, out);
			}
		finally
			{
			fin.close();
			}
		if (delete)
			file.delete();
		}

	/**
	 * Replace a file entry in a jar file
	 */

	public static void updateJar(
		File jarFileName, 
		String base,
		File newEntryFile)
		throws IOException
		{
		JarEntry je = null;

		// Joins base and file name with exactly one '/'. "a" and "a/" both give "a/x.xml"; an
		// empty base gives "x.xml".
		if (!(base.endsWith("/") || base.trim().length() == 0))
			je = new JarEntry(base + "/" + newEntryFile.getName());
		else
			je = new JarEntry(base + newEntryFile.getName());

		updateJar(jarFileName, je, newEntryFile);
		}

	/**
	 * Replace a file entry in a jar file
	 */

	public static void updateJar(
		File jarFileName,
		JarEntry je,
		File newEntryFile)
		throws IOException
		{
		JarFile jarFile = null;
		JarOutputStream tempJarOs = null;
		InputStream is = null;
		boolean jarUpdated = false;
		File tempJarFile = null;

		try
			{
			jarFile = new JarFile(jarFileName);

			tempJarFile = new File(jarFileName.getAbsolutePath() + ".tmp");
			tempJarOs = new JarOutputStream(new FileOutputStream(tempJarFile));

			is = new FileInputStream(newEntryFile);

			tempJarOs.putNextEntry(je);
			FileUtils.pipe(is,tempJarOs);
			is.close();

			Enumeration entries = jarFile.entries();

			while (entries.hasMoreElements())
				{
				JarEntry entry = (JarEntry) entries.nextElement();
				if (!entry.getName().equals(je.getName()))
					{
					is = jarFile.getInputStream(entry);
					tempJarOs.putNextEntry(entry);
					FileUtils.pipe(is,tempJarOs);
					is.close();
					is = null;
					}
				}
			jarUpdated = true;
		} //end try
		finally
			{
			try
				{
				if (tempJarOs != null)
					tempJarOs.close();
				}
			finally
				{
				if (is != null)
					is.close();
				if (jarFile != null)
					jarFile.close();
				}

			if (jarUpdated)
				{
				// The original jar is deleted before the rename, so the two steps are not atomic.
				if( ! jarFileName.delete())
					throw new IOException("could not delete old jar file");
				if( ! tempJarFile.renameTo(jarFileName))
					throw new IOException("could not rename temporary file");
				}
			else if (tempJarFile != null)
				{
				tempJarFile.delete();//since the operation failed we delete the temporary jar
				}

			}
		}

	/**
	 * Add all files in a directory recursively to a jar file
	 */
	public static void putFileToJar(File file,String base,File destnJar,boolean delete)
		throws IOException
		{
		putFileToJar(file, base, destnJar, delete, null);
		}

	/**
	 * Add all files in a directory recursively to a jar file
	 */
	public static void putFileToJar(File file,String base,File destnJar,
									boolean delete,String suffix)
		throws IOException, FileNotFoundException
		{
		FileOutputStream fout = null;
		JarOutputStream out = null;
		try
			{
			fout = new FileOutputStream(destnJar);
			out = new JarOutputStream(fout);

			File[] files = file.listFiles();

			for (int i = 0; i < files.length; i++)
				{
				putFileToJar(files[i], base, out, delete, suffix);
				}

			} //end try
		finally
			{
			if (out != null)
				out.close();
			if (fout != null)
				fout.close();
			}
		}

	/**
	 * Add a file, or all files in a directory, to a new jar file
	 */
	public static void createNewJar(
File file,String base,
File destnJar,boolean delete)
		throws IOException
		{
		createNewJar(file, base, destnJar, delete, null);
		}

	/**
	 * Add a file, or all files in a directory, to a new jar file
	 */
	public static void createNewJar(File file,String base,File destnJar,
									boolean delete,String suffix)
		throws IOException, FileNotFoundException
		{
		FileOutputStream fout = null;
		JarOutputStream out = null;
		try
			{
			fout = new FileOutputStream(destnJar);
			File manifest = new 
			    File(file, "META-INF"
				     + File.separator + "MANIFEST.MF");

			// An empty Manifest is supplied only when the directory has none. An existing
			// META-INF/MANIFEST.MF is added by the loop as an ordinary entry. A non-directory file
			// always gets the empty manifest.
			if (manifest.exists())
			out = new JarOutputStream(fout);
			else
			out = new JarOutputStream(fout,new Manifest());

			if (file.isDirectory())
				{
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++)
					{
					//the manifest might be included in the files index
					putFileToJar(files[i], base, out, delete,suffix);
					}
				}
			else
                putFileToJar(file, base, out, delete, suffix);
			} //end try
		finally
			{
			if (out != null)
				out.close();
			if (fout != null)
				fout.close();
			}
		}
	} //end Jar Utils
