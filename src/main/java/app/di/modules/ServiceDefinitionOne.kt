package app.di.modules

import app.network.api.model.ModuleConfig
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Builds a ModuleConfig from the repository resolved in the scope
object ServiceDefinitionOne : (Scope, DefinitionParameters) -> ModuleConfig {
    override fun invoke(
        scope: Scope,
        parametersHolder: DefinitionParameters
    ): ModuleConfig {
        // scope.get() infers its type from the constructor parameter and throws if nothing
        // provides it.
        return ModuleConfig(
            scope.get(),
        )
    }
}
