package devtools.examples.ns;

import org.springframework.stereotype.Component;

/**
 * A component for examples/ns/context.xml to find.
 */
@Component
public class ScannedComponent {
}
