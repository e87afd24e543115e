package oracle.j2ee.ws.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * This class loads a class from a supplied location, usually a Jar/War,
 * class file or directory location.
 */

class WsAssemblerClassLoader extends ClassLoader { 
    private File classLocation;

    /**
     * classLocation may be a directory, a .class file, a .jar or a .war. Any other name yields no
     * bytes, and findClass then reports the class as not found.
     */
    WsAssemblerClassLoader(File classLocation){
        this.classLocation = classLocation;
    }

    /**
     * Overrides the findClass method of ClassLoader
     *
     * @param  className a fully qualified classname .
     * @return the Class with the name = className.
     */
    protected Class findClass(String className) throws ClassNotFoundException {


        try {
            byte[] data = loadClassBytes(className);
            if (data  == null)
                throw  new  ClassNotFoundException(className+" could not be found in "+
                                                   classLocation);
            // className must match the name inside the bytes, otherwise defineClass rejects them.
            return  defineClass(className, data, 0, data.length);
        }catch (IOException e) {

            throw  new ClassNotFoundException (className+" could not be located"+ e.getMessage());
        }
    }




    protected URL findResource(String name){
        try {
            return  new URL(classLocation.toURL(),name);
        }catch (MalformedURLException e) {
            // A malformed URL surfaces as an unchecked exception, never as a null return.
            throw  new NullPointerException (e.getMessage());
        }
    }




    //check for the class file to load from in directory/jar etc
    private byte[] loadClassBytes(String className) throws IOException {
        int size = 0;
        byte [] buff = null;
        FileInputStream fin  = null ;
        File tempFile ;

        try {

            if (classLocation.isDirectory()) {
                // Dots become the platform separator, e.g. a.b.C maps to a/b/C.class under the
                // directory.
                tempFile = new File(classLocation, className.replace('.',File.separatorChar).concat(".class"));
                size = (int) tempFile.length();
                buff = new byte[size];
                // If the file is absent, opening it throws, and findClass turns that into
                // ClassNotFoundException.
                fin = new FileInputStream(tempFile);
                fin.read(buff);
            }

            //it may be just class file to load from
            else if (classLocation.getName().endsWith(".class")){
                size = (int) classLocation.length();
                buff = new byte[size];
                fin = new FileInputStream(classLocation);
                fin.read(buff);
            }

            // file may be a jar form which we want the particular class

            else if (classLocation.getName().endsWith(".jar")){
                // Jar entry names always use '/', on every platform.
                buff = readFromZip(classLocation, className.replace('.','/').concat(".class"));
            }

            // Check if WAR
            else if (classLocation.getName().endsWith(".war")){
                // In a WAR, classes are looked up only under WEB-INF/classes.
                buff = readFromZip(classLocation, "WEB-INF/classes/".concat(className.replace('.','/').concat(".class")));
            }
        } finally {
            if (fin != null)
                fin.close();
        }
        return buff;
    }




    private byte[] readFromZip(File jarFileName, String jarEntryStr) throws IOException {

        byte [] buff = null;
        ByteArrayOutputStream bos = null;
        JarInputStream jarIs=null;

        try {
            jarIs=  new JarInputStream( new FileInputStream(jarFileName) ); 
            JarEntry nextJarEntry;
            // The first matching entry wins. If nothing matches, null is returned, and findClass
            // reports that as not found.
            while ((nextJarEntry = jarIs.getNextJarEntry()) != null) {
                if (  (nextJarEntry.getName()).equals(jarEntryStr)  ){
                    bos = new ByteArrayOutputStream();
                    FileUtils.pipe(jarIs, bos );
                    buff = bos.toByteArray();
                    break;

                }
            }
        }finally{
            if (bos != null) bos.close();
            if (jarIs != null)jarIs.close();
        }
        return buff;
    }


}
