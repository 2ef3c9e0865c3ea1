/*
 * Registers six singleton bindings into a Koin module: a module config, the API and camera
 * repositories, a photo DAO, a photo database and a coroutine dispatcher. ServicesModule is a
 * one-argument function over Module, so it can be used wherever a (Module) -> Unit function is
 * expected, and invoke just forwards to configure. Each binding pairs the aliased type with a
 * provider object as its definition. The registrations share no state beyond the module they write
 * into.
 */
package app.di.modules

import app.database.PhotoDatabase as ServiceFactoryFive
import app.database.PhotoDao as ServiceFactoryFour
import network.api.ApiRepository as ServiceFactoryOne
import app.repository.camera.CameraRepository as ServiceFactoryThree
import app.network.api.model.ModuleConfig as ServiceDefinitionOne
import kotlinx.coroutines.CoroutineDispatcher as ServiceDefinitionTwo
import app.di.modules.ServiceDefinitionOne as ServiceDefinitionOneProvider
import kotlin.jvm.internal.Lambda

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

object ServicesModule : Lambda<Unit>(1), Function1<Module, Unit> {
    override fun invoke(module: Module): Unit {
        ServicesModule.configure(module)

        return Unit
    }

    // Registers every service as a singleton that is neither created at start nor overriding.
    fun configure(module: Module) {
        // The key is the class passed to BeanDefinition, which is the target of the import alias
        // (here ModuleConfig), and the provider object assigned to definition builds the instance.
        module.declareDefinition(
            BeanDefinition<ServiceDefinitionOne>(null, null, ServiceDefinitionOne::class).apply {
                definition = ServiceDefinitionOneProvider
                // Kind.Single keeps one instance per Koin container and reuses it on every later
                // lookup.
                kind = Kind.Single
            },
            Options(false, false)
        )
        // The key here is ApiRepository, and its provider is ServiceFactoryTwo rather than a
        // ...Provider object.
        module.declareDefinition(
            BeanDefinition<ServiceFactoryOne>(null, null, ServiceFactoryOne::class).apply {
                definition = ServiceFactoryTwo
                kind = Kind.Single
            },
            Options(false, false)
        )
        module.declareDefinition(
            BeanDefinition<ServiceFactoryThree>(null, null, ServiceFactoryThree::class).apply {
                definition = ServiceFactoryThreeProvider
                kind = Kind.Single
            },
            Options(false, false)
        )
        // No definition here is built eagerly, so declaration order does not set creation order;
        // instances are built on first lookup.
        module.declareDefinition(
            BeanDefinition<ServiceFactoryFour>(null, null, ServiceFactoryFour::class).apply {
                definition = ServiceFactoryFourProvider
                kind = Kind.Single
            },
            Options(false, false)
        )
        module.declareDefinition(
            BeanDefinition<ServiceFactoryFive>(null, null, ServiceFactoryFive::class).apply {
                definition = ServiceFactoryFiveProvider
                kind = Kind.Single
            },
            Options(false, false)
        )

        // A second unqualified CoroutineDispatcher binding would clash with this one, because
        // overriding is off.
        module.declareDefinition(
            BeanDefinition<ServiceDefinitionTwo>(null, null, ServiceDefinitionTwo::class).apply {
                definition = ServiceDefinitionTwoProvider
                kind = Kind.Single
            },
            Options(false, false)
        )
    }
}
