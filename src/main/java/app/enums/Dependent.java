/*
 * Callback contract for dependents: each method receives the solver system, then either the
 * resolved node or another dependent, plus a removeFromDefinition flag.
 */
package app.enums;

/**
 * Something that waits on a DependencyNode and is told when that node is resolved or forwarded.
 */
public interface Dependent {

    void updateFromResolved(SolverSystem solverSystem, DependencyNode node, boolean removeFromDefinition);

    void updateFromDependent(SolverSystem solverSystem, Dependent dependent, boolean removeFromDefinition);
}
