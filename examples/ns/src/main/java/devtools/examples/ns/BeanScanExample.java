package devtools.examples.ns;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;

/**
 * Loads the Spring XML context file given and lists the beans it holds.
 * Arguments: XML context file, then optionally class directories or jars holding the components it scans.
 */
public class BeanScanExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: BeanScanExample <context.xml> [classes dir or jar...]");
            System.exit(2);
        }
        URL[] classpath = new URL[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            classpath[i - 1] = new File(args[i]).toURI().toURL();
        }
        try (GenericXmlApplicationContext context = new GenericXmlApplicationContext()) {
            context.setClassLoader(new URLClassLoader(classpath, BeanScanExample.class.getClassLoader()));
            context.load(new FileSystemResource(args[0]));
            context.refresh();
            for (String name : context.getBeanDefinitionNames()) {
                System.out.println(name + ": " + context.getType(name).getName());
            }
        }
    }
}
