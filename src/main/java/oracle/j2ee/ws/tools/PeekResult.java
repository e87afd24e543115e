/*
 * Carries the outcome of one class search: whether the class was found, whether it passed the
 * Serializable test, the directory or archive it was found in, and the loaded Class. A fresh
 * instance holds false, false, null and null.
 */
package oracle.j2ee.ws.tools;

import java.io.File;

public class PeekResult
	{
	private boolean isFound;
	private boolean isSerializable;
	private File packageName;
	private Class loadedClass;

	PeekResult(){}

	void setLoadedClass(Class classL)
		{
		this.loadedClass=classL;
		}

	Class getLoadedClass()
		{
		return loadedClass;
		}

	void setIsClassFound(boolean value)
		{
		this.isFound=value;
		}

	boolean getIsClassFound()
		{
		return this.isFound;
		}

	void setIsClassSerializable(boolean value)
		{
		this.isSerializable=value;
		}

	boolean getIsClassSerializable()
		{
		return this.isSerializable;
		}

	void setPackageName(File value)
		{
		this.packageName=value;
		}

	File getPackageName()
		{
		return this.packageName;
		}
	} //end PeekResult
