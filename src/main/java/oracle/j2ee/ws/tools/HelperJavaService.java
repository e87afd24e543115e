/*
 * Searches a directory tree or a jar, war or ear archive for a compiled class and reports the
 * outcome in a PeekResult. It can also test whether the class is Serializable and load it through
 * a WsAssemblerClassLoader built on the location that holds it. Directories are walked recursively
 * and wars are probed in place first; wars and ears that need a deeper search are extracted into
 * random subdirectories of tempDir and searched as directories. Every public entry point funnels
 * into the four-argument peekIntoClass. getEditedWebXml separately merges extra deployment
 * elements into a war's WEB-INF/web.xml and writes the result beside the archive.
 */
package oracle.j2ee.ws.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HelperJavaService
	{
	/**
	 * Default search root for the overloads that take no location.
	 */
	private File			location;
	/**
	 * Parent of the extraction directories; it is created on demand before the first war or ear
	 * extraction.
	 */
	private File 			tempDir;

	public HelperJavaService(File location, File tempDir)
		{
		this.location = location;
		this.tempDir = tempDir;
		}

	public PeekResult peekIntoClass(String className, boolean doSerTest) throws IOException
		{
		if (WsAssembler.DEBUG)
			System.out.println(Localizer.getString("looking.into", className));

		// Loads no Class, so any extraction directory made during the search is removed in the
		// finally block.
		return peekIntoClass(location, className, doSerTest, false);
		}

	public PeekResult peekToLoadClass(String className) throws IOException
		{
		if (WsAssembler.DEBUG)
			System.out.println(Localizer.getString("looking.into", className));

		return peekIntoClass(location, className, false, true);
		}

	public PeekResult peekIntoClass(
		File locationF,
		String className,
		boolean doSerTest)
		throws IOException
		{
		if (WsAssembler.DEBUG)
			System.out.println(Localizer.getString("looking.into", className));

		return peekIntoClass(locationF, className, doSerTest, false);
		} //end peekIntoClass

	public PeekResult peekIntoClass(
		File locationF,
		String className,
		boolean doSerTest,
		boolean loadClass)
		throws IOException
		{
		// A fresh result reports not found with no package, so a file of any other type, such as a
		// .txt, falls through and returns it unchanged.
		PeekResult check = new PeekResult();
		JarFile jf = null;
		File extractDir = null;

		try
			{
			if (!locationF.exists())
				{
				throw new IOException(locationF + " does not exist");
				}

			if (locationF.isDirectory())
				{
				// Only a directory whose absolute path ends in WEB-INF/classes is probed for the
				// class file; any other directory is searched through its children. For example
				// com.acme.Foo under /app/WEB-INF/classes is checked as
				// /app/WEB-INF/classes/com/acme/Foo.class.
				if (locationF
					.getAbsolutePath()
					.endsWith(
						"WEB-INF" + File.separator + "classes"))
					{
					File lookFor =
						new File(
							locationF,
							className.replace('.', File.separatorChar).concat(
								".class"));

					if (lookFor.exists())
						{
						check.setIsClassFound(true);
						// The reported location here is the classes directory itself; a frame that
						// recursed from a war or ear replaces it with the archive.
						check.setPackageName(locationF);
						if (doSerTest)
							{
							check.setIsClassSerializable(
								checkIsSerializable(locationF, className, null));
							}
						if (loadClass)
							{
							check.setLoadedClass(
								loadThisClass(locationF, className));
							}
						} //end if(lookFor.exists())
					}
				else
					{
					File[] fileList = locationF.listFiles();
					int lim = fileList.length;
					for (int x = 0; x < lim; x++)
						{
						// Each child overwrites check, so when nothing matches, the result of the
						// last child is returned; an empty directory returns the initial not-found
						// result.
						check =
							peekIntoClass(
								fileList[x],
								className,
								doSerTest,
								loadClass);
						if (check.getIsClassFound())
							{
							return check;//the first match wins
							} //end if(fileList[x]..
						}
					}
				} //end if(Directory)
			else if (locationF.getName().endsWith(".jar"))
				{
				jf = new JarFile(locationF);

				// Jar entry names use forward slashes, unlike the directory case, which uses
				// File.separatorChar.
				if (jf.getEntry(className.replace('.', '/') + ".class") != null)
					{
					check.setIsClassFound(true);
					check.setPackageName(locationF);

					if (doSerTest)
						{
						check.setIsClassSerializable(
							checkIsSerializable(locationF, className, null));
						}
					if (loadClass)
						{
						check.setLoadedClass(
							loadThisClass(locationF, className));
						}
					} //end if jarentry found
				} //end if jarfile
			else if (locationF.getName().endsWith(".war"))
				{
				jf = new JarFile(locationF);
				// look for the class under WEB-INF/classes first, otherwise
				// extract the war and search its contents
				if (jf
					.getEntry(
						"WEB-INF/classes/"
							+ className.replace('.', '/')
							+ ".class")
					!= null)
					{
					check.setIsClassFound(true);
					check.setPackageName(locationF);
					if (doSerTest)
						{
						check.setIsClassSerializable(
							checkIsSerializable(locationF, className, null));
						}
					if (loadClass)
						{
						check.setLoadedClass(
							loadThisClass(locationF, className));
						}
					} //end if jarentry found
				else
					{
					// Fallback for a war whose class is not directly under WEB-INF/classes: the
					// extracted tree is searched recursively, which reaches the WEB-INF/classes
					// rule and any jar files inside the war.
					if( !tempDir.exists())
						tempDir.mkdirs();

					extractDir = FileUtils.getRandomDir(tempDir);
					extractDir.mkdirs();
					JarUtils.extract(locationF, extractDir);
					// The recursive call closes its own archives and removes its own extraction
					// directories; this frame cleans up only extractDir.
					check =
						peekIntoClass(extractDir, className, doSerTest, loadClass);
					if (check.getIsClassFound())
						{
						check.setPackageName(locationF);
						}

					}
				} //end if war
			else if (locationF.getName().endsWith(".ear"))
				{
				// An ear is never probed in place. It is always extracted, and the recursion then
				// handles the wars and jars inside it, which can set off further nested
				// extractions.
				if( !tempDir.exists())
					tempDir.mkdirs();

				extractDir = FileUtils.getRandomDir(tempDir);
				extractDir.mkdir();
				JarUtils.extract(locationF, extractDir);
				check =
					peekIntoClass(extractDir, className, doSerTest, loadClass);
				if (check.getIsClassFound())
					{
					// As for a war, report the ear itself rather than the extraction directory.
					check.setPackageName(locationF);
					}
				} //end if ear
			} //end try
		catch (ClassNotFoundException e)
			{
			// Only checkIsSerializable and loadThisClass raise this, so the result keeps isFound
			// true while serializable is set false.
			check.setIsClassSerializable(false);
			// The failure is tolerated only when debugging is on and no Class was requested, and
			// then it is printed as a warning; otherwise the search aborts, and
			// ClassNotFoundException is rethrown as a NullPointerException carrying its message.
			if (loadClass || !WsAssembler.DEBUG)
				{
				throw new NullPointerException(e.getMessage());
				}
			else
				System.out.println(
					Localizer.getWarnString(
						"class.not.load",
						new String[] {
							className,
							locationF.toString(),
							e.toString() }));
			} //end catch ClassNotFound
		catch (ClassFormatError ex)
			{
			check.setIsClassSerializable(false);
			if (loadClass || !WsAssembler.DEBUG)
				throw ex;
			else
				System.out.println(
					Localizer.getWarnString(
						"class.not.load",
						new String[] {
							className,
							locationF.toString(),
							ex.toString()}));
			}
		catch (NoClassDefFoundError exc)
			{
			check.setIsClassSerializable(false);
			if (loadClass || !WsAssembler.DEBUG)
				throw exc;
			else
				System.out.println(
					Localizer.getWarnString(
						"class.not.load",
						new String[] {
							className,
							locationF.toString(),
							exc.toString()}));
			}
		finally
			{
			// Closes the archive, and removes an extracted copy that no class was loaded from,
			// on every exit path, including exceptions.
			if (jf != null)
				jf.close();
			// When loadClass is true, the extracted files are left in tempDir, so the location the
			// returned Class came from stays on disk.
			if (extractDir != null && !loadClass)
				FileUtils.rmDir(extractDir);
			}
		return check;
		} //end peekIntoClass

	/**
	 * Walks the interface graph depth-first and returns true as soon as java.io.Serializable
	 * appears directly or through a superinterface. For example, if Foo implements Bar and Bar
	 * extends Serializable, Foo's list is [Bar]; Bar is no match, and the recursion on Bar finds
	 * Serializable. Superclasses are not examined.
	 */
	private boolean checkIsSerializable(File classLocation,String className,WsAssemblerClassLoader wsAssmClassLoader)
		throws ClassNotFoundException, IOException
		{
		if (WsAssembler.DEBUG)
			System.out.println(Localizer.getString("is.serializable", className));

		boolean serializable = false;
		// The top-level call builds a loader on classLocation; recursive calls pass it on with a
		// null location, so every interface resolves through the same loader.
		if( wsAssmClassLoader == null)
			wsAssmClassLoader = new WsAssemblerClassLoader(classLocation);

		Class returnedClass  = wsAssmClassLoader.loadClass(className);

		Class[] interfaces = returnedClass.getInterfaces();
		for (int x = 0; x < interfaces.length; x++)
			{
			if (interfaces[x].getName().equals("java.io.Serializable"))
				{
				serializable = true;
				break;
				}

			// Each iteration overwrites serializable, and the break below keeps a true result from
			// being lost.
			serializable = checkIsSerializable(null,interfaces[x].getName(),wsAssmClassLoader);

			if( serializable)
				break;
			}
		return serializable;
		} //end checkIsSerializable

	private Class loadThisClass(File classLocation,String className)
		throws ClassNotFoundException, IOException
		{
		WsAssemblerClassLoader wsAssmClassLoader = new WsAssemblerClassLoader(classLocation);

		return wsAssmClassLoader.loadClass(className);
		} //end loadThisClass

	/**
	 * The archive must contain WEB-INF/web.xml, else a NullPointerException is thrown. The
	 * top-level children of xmlDoc are copied to the end of the web-app root. The merged document
	 * is written to web.xml in the archive's parent directory, overwriting any file of that name,
	 * and the archive itself is left unchanged.
	 */
	File getEditedWebXml(File packageName, String xmlDoc)
		throws IOException, SAXException,
			XSLException
		{
		if (WsAssembler.DEBUG)
			System.out.println(Localizer.getString("edit.web.xml", packageName.getName()));

		JarFile warFile = null;
		InputStream is = null;
		FileOutputStream tempFileOs = null;
		File webXml = null;
		try
			{
			
			warFile = new JarFile(packageName);
			JarEntry webXmlEntry = warFile.getJarEntry("WEB-INF/web.xml");
			if (webXmlEntry != null)
				{
				is = warFile.getInputStream(webXmlEntry);
				}
			else
				{
				throw new NullPointerException(
					"web.xnl not found in " + warFile);
				}

			DOMParser dp =
				new DOMParser();
			dp.setEntityResolver(new WsAssembler());
			dp.parse(is);
			XMLDocument domOriginal = dp.getDocument();

			Node appendAfterNode =
				domOriginal.selectSingleNode("web-app");

			Node nodeToMerge;

			// Input without an XML declaration is treated as a fragment and wrapped in an elems
			// root so that several sibling elements parse. The marker comments are children of
			// that root, so they are copied too: "<servlet/><servlet-mapping/>" merges as comment,
			// servlet, servlet-mapping, comment.
			if (xmlDoc.indexOf("?xml") == -1)
				{
				dp.parse(
					new StringReader(
						"<?xml version=\"1.0\"?>"
							+ "<elems>"
							+ "<!-- added by web-service assembler (c) oracle corp :start -->"
							+ xmlDoc
							+ "<!-- added by web-service assembler (c) oracle corp :end  -->"
							+ "</elems>"));
				XMLDocument domToMerge = dp.getDocument();
				nodeToMerge = domToMerge.selectSingleNode("elems");
				}
			else
				{
				dp.parse(new StringReader(xmlDoc));
				XMLDocument domToMerge = dp.getDocument();
				// With a declaration present, the children of the document's first child are
				// merged and that wrapping element itself is dropped.
				nodeToMerge = domToMerge.getFirstChild();
				}

			NodeList childNodes = nodeToMerge.getChildNodes();
			int lim = childNodes.getLength();
			for (int i = 0; i < lim; i++)
				{
				// importNode deep-copies into the original document and leaves nodeToMerge's
				// children in place, so the length read before the loop stays valid.
				Node newNodeToMove =
					domOriginal.importNode(childNodes.item(i), true);
				appendAfterNode.appendChild(newNodeToMove);
				}

			webXml = new File(packageName.getParent(), "web.xml");
			tempFileOs = new FileOutputStream(webXml);
			domOriginal.print(tempFileOs);

			return webXml;
			} //end try
		finally
			{
			if (tempFileOs != null)
				tempFileOs.close();
			if (is != null)
				is.close();
			if (warFile != null)
				warFile.close();
			}
		}
	}
