// Stand-in host (not part of the game): the Mixin runtime's service for this launcher. It finds
// classes and their bytes on the class path, loads game classes through the GameClassLoader and
// gives the runtime's log lines to slf4j. Chosen at start through the system property mixin.service.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public final class StandinMixinService extends MixinServiceAbstract
        implements IClassProvider, IClassBytecodeProvider, IClassTracker {
    /** The loader game classes are defined in; set by the launcher before the game starts. */
    private static volatile GameClassLoader gameLoader;
    private IConsumer<Phase> phaseConsumer;

    static StandinMixinService get() {
        return (StandinMixinService) MixinService.getService();
    }

    static void setGameLoader(GameClassLoader loader) {
        gameLoader = loader;
    }

    /** Moves the Mixin environment to the given phase (the runtime hands us the means in wire). */
    void gotoPhase(Phase phase) {
        phaseConsumer.accept(phase);
    }

    IMixinTransformer createTransformer() {
        return getInternal(IMixinTransformerFactory.class).createTransformer();
    }

    private static ClassLoader bootLoader() {
        return StandinMixinService.class.getClassLoader();
    }

    // IMixinService

    @Override
    public String getName() {
        return "standin";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        this.phaseConsumer = phaseConsumer;
    }

    @Override
    public CompatibilityLevel getMaxCompatibilityLevel() {
        return CompatibilityLevel.JAVA_17;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null; // no other transformers than Mixin's
    }

    @Override
    public IClassTracker getClassTracker() {
        return this;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return bootLoader().getResourceAsStream(name);
    }

    @Override
    protected ILogger createLogger(String name) {
        return new MixinLogger(name);
    }

    // IClassProvider

    @Override
    @Deprecated
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        ClassLoader loader = gameLoader != null ? gameLoader : bootLoader();
        return Class.forName(name.replace('/', '.'), initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, bootLoader());
    }

    // IClassBytecodeProvider: the untransformed bytes, from the class path (or the JDK)

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers)
            throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        // runTransformers is never read, so even a call passing true gets a node built from the
        // raw class-path bytes with no transformer run.
        byte[] bytes = GameClassLoader.readClassBytes(bootLoader(), name.replace('/', '.'));
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // IClassTracker

    @Override
    public void registerInvalidClass(String name) {
        GameClassLoader.INVALID.add(name.replace('/', '.'));
    }

    @Override
    public boolean isClassLoaded(String name) {
        GameClassLoader loader = gameLoader;
        return loader != null && loader.isLoaded(name.replace('/', '.'));
    }

    @Override
    public String getClassRestrictions(String name) {
        return "";
    }
}
