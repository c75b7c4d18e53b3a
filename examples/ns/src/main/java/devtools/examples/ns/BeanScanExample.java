package devtools.examples.ns;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;

/**
 * Loads the Spring XML context file given and lists the beans it holds.
 * Argument: XML context file.
 */
public class BeanScanExample {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: BeanScanExample <context.xml>");
            System.exit(2);
        }
        try (GenericXmlApplicationContext context = new GenericXmlApplicationContext(new FileSystemResource(args[0]))) {
            for (String name : context.getBeanDefinitionNames()) {
                System.out.println(name + ": " + context.getType(name).getName());
            }
        }
    }
}
