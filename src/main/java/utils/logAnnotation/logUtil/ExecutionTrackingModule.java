package utils.logAnnotation.logUtil;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.matcher.Matchers;

public class ExecutionTrackingModule extends AbstractModule {
    /**
     * This is an eager singleton, so the store and its scheduler exist from startup. A provider is
     * taken because the injector is not ready while configure runs; it is resolved on the first
     * storeLog. Guice can only intercept overridable methods of instances it creates.
     */
    @Override
    protected void configure() {
        // Bind the ExecutionLogMemoryService to its implementation
        bind(ExecutionLogMemoryService.class)
            .to(ExecutionLogMemoryServiceImpl.class)
            .asEagerSingleton();

        // Get the bound service for injection into the interceptor
        Provider<ExecutionLogMemoryService> serviceProvider = getProvider(ExecutionLogMemoryService.class);

        // Bind the interceptor for methods annotated with @TrackExecution
        bindInterceptor(
            Matchers.any(),
            Matchers.annotatedWith(TrackExecution.class),
            new TrackExecutionInterceptor(serviceProvider)
        );
    }
}
