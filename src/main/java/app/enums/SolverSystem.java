package app.enums;

/**
 * The system a DependencyNode's dependents are solved in; passed through to them on notification.
 */
public class SolverSystem {
}
